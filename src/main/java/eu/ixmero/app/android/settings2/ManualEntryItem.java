/*
 * Lets the user enter a hub the scan did not find, through a dialog with id, address and port
 * fields. The fields are validated on the UI thread, and only then does a new thread run the same
 * root-page test the list uses. A hub that answers is handed with an empty header map to the
 * password callback, when one was set at click time, or else offered in a dialog that can open its
 * network setup or keep it in the list. keepHub and showOptions both go through the page's addHub,
 * which skips an equal entry that is already listed.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.generic.BinaryFunction;
import eu.ixmero.hub.Hub;

import java.util.HashMap;
import java.util.Map;

/**
 * Row of the hub list for a hub entered by hand: its id, address and port. The hub is checked on
 * a worker thread before it is offered.
 */
final class ManualEntryItem extends SettingsItem {
    private final HubListFragment page;

    ManualEntryItem(Context context, HubListFragment page) {
        super(context);
        this.page = page;
    }

    @Override
    public int getIconResource() {
        return R.raw.edit;
    }

    @Override
    public int getTitleResource() {
        return R.string.manually;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public void onClick(View view) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The id is prefilled from the one the launcher typed, if any; the port starts at 8080,
        // the port the scan uses.
        TextInputLayout idLayout = addField(layout, R.string.cloud_ap_id, HubListFragment.hubId);
        TextInputLayout addressLayout = addField(layout, R.string.ip_or_dns_name, null);
        TextInputLayout portLayout = addField(layout, R.string.port, "8080");

        // The static callback is read once per click, so setting or clearing it later does not
        // change a dialog that is already open.
        BinaryFunction<?, Hub.Info, Map<String, String>> callback = HubListFragment.passwordCallback;
        // With autoDismiss off, a press on OK does not close the dialog, so the fields stay when
        // validation or the hub check fails; check dismisses it only after a hub has answered.
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.manually)
                .customView(layout, true)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .onPositive(new ValidatedSaveCallback(this, idLayout, addressLayout, portLayout, callback))
                .negativeText(R.string.cancel)
                .onNegative(DialogCloseCallback.getInstance())
                .show();
    }

    private TextInputLayout addField(LinearLayout layout, int hint, String text) {
        // Inflating with the parent but without attaching gives the field the parent's layout
        // params; it is then added explicitly.
        TextInputLayout field = (TextInputLayout) LayoutInflater.from(getContext()).inflate(R.layout.ip_input_layout, layout, false);
        field.setHint(getContext().getString(hint));
        field.getEditText().setText(text);
        layout.addView(field);
        return field;
    }

    /**
     * Marks an empty address or a port that is no number; true when all fields can be used.
     */
    static boolean validateFields(TextInputLayout idLayout, TextInputLayout addressLayout, TextInputLayout portLayout) {
        boolean valid = true;
        // Old error marks are cleared first, so a field the user has corrected loses its mark.
        addressLayout.setError(null);
        portLayout.setError(null);
        // An address made only of spaces counts as empty.
        if (addressLayout.getEditText().getText().toString().trim().isEmpty()) {
            addressLayout.setError(addressLayout.getContext().getString(R.string.missing_address_or_port));
            valid = false;
        }
        // Only one to five digits pass, so Integer.parseInt in check cannot throw; the id is not
        // checked, and a blank id is allowed.
        if (!portLayout.getEditText().getText().toString().trim().matches("\\d{1,5}")) {
            portLayout.setError(portLayout.getContext().getString(R.string.missing_address_or_port));
            valid = false;
        }
        return valid;
    }

    void startCheck(TextInputLayout idLayout, TextInputLayout addressLayout, TextInputLayout portLayout, BinaryFunction callback, MaterialDialog dialog) {
        if (validateFields(idLayout, addressLayout, portLayout)) {
            new Thread(ValidatedSaveRunnable.create(this, idLayout, addressLayout, portLayout, dialog, callback)).start();
        }
    }

    /**
     * Worker: asks the hub's root page; a hub is handed to the callback when one is set, else
     * offered on the UI thread.
     */
    void check(TextInputLayout idLayout, TextInputLayout addressLayout, TextInputLayout portLayout, MaterialDialog dialog, BinaryFunction callback) {
        String address = addressLayout.getEditText().getText().toString().trim();
        int port = Integer.parseInt(portLayout.getEditText().getText().toString().trim());
        String id = idLayout.getEditText().getText().toString().trim();
        // When the check fails, a toast is shown and the dialog stays open for another try.
        if (!HubListFragment.isHub(address, port)) {
            ToastUtils.showToastFromContext(getContext(), R.string.connection_problem);
            return;
        }
        // A blank id falls back to the address, so id "" with address host1 lists the hub as
        // host1.
        Hub.Info info = new Hub.Info(id.isEmpty() ? address : id, address, port);
        Map<String, String> headers = new HashMap<>();
        // The dialog is dismissed on the UI thread because this method runs on the worker thread.
        UiThread.runOnUiThread(dialog::dismiss);
        if (callback != null) {
            // The callback is called on the worker thread, not on the UI thread.
            callback.apply(info, headers);
        } else {
            // Without a callback, the hub is offered from the UI thread.
            UiThread.runOnUiThread(ShowInfoRunnable.create(this, info, headers, this));
        }
    }

    /**
     * Offers the hub found: its network setup, or keeping it in the list.
     */
    void showFound(Hub.Info info, Map headers, View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(info.name)
                .content(info.address)
                .positiveText(R.string.network)
                .onPositive(new HubInfoViewClickListener(this, info, headers, view))
                .neutralText(R.string.ok)
                .onNeutral(new InfoCallback(this, info))
                .show();
    }

    void keepHub(Hub.Info info) {
        // Adds the hub to the page's list and rebuilds the rows; no network setup is opened.
        page.addHub(info);
    }

    void showOptions(Hub.Info info, Map options, View view) {
        // The hub is added to the list before its setup opens, so it is still listed when the user
        // comes back.
        page.addHub(info);
        page.openNetworkSetup(info, options);
    }

    static void dismiss(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
