/*
 * Builds the launcher screen that asks for the cloud access-point id and the device position of a
 * Modbus controller, prefilled from values stored under the controller's uid. The continue
 * button's listener is built from this screen, the client and the callback. fetch validates both
 * fields, stores them through ConfigUtils, opens the wait and fetching screens and then starts a
 * ControllerInitTask on a new thread. pair reports the resulting ConfigStatus as a toast and hands
 * it to the caller's callback.
 */
package eu.ixmero.app.android.launcher;

import android.text.Html;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.PairingManager;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.generic.Mapper;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

public final class CloudModbusSettingScreen extends LauncherScreen {
    /**
     * This field initializer runs after super(activity) returns and before the constructor body
     * sets the label text.
     */
    private TextView label = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
    EditText cloudApIdInput;
    EditText positionInput;
    private AppCompatButton continueButton;

    public CloudModbusSettingScreen(LauncherActivity activity, ClimatixModbusClient hpInfo, final Mapper<Void, ConfigStatus> callback) {
        super(activity);

        // Label
        // Set controller name
        label.setText(Html.fromHtml(TranslationManager.format(activity.getString(R.string.enter_cloud_ap_id_and_position_of),
                "<br><i>" + LanguageManager.translate2(hpInfo.getInfo().name) + "</i>")));
        addView(wrapView(label));

        // Hub id
        TextInputLayout cloudApIdInputLayout = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        cloudApIdInput = (EditText) cloudApIdInputLayout.findViewById(R.id.edittext);
        cloudApIdInputLayout.setHint(Html.fromHtml(activity.getString(R.string.cloud_ap_id) + " <i>(H-1234-1234-1234)</i>"));
        cloudApIdInput.setSingleLine();
        // The visible-password variation combined with cap-characters and no-suggestions stops the
        // keyboard from auto-correcting or suggesting words for the id.
        cloudApIdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addView(wrapView(cloudApIdInputLayout));

        // Prefilled from the id stored under this controller's uid, which is the same key fetch
        // writes to.
        String cloudApId = ConfigUtils.getCloudApId(hpInfo.getInfo().getUid());
        cloudApIdInput.setText(cloudApId);

        // Position input
        TextInputLayout positionInputLayout = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        positionInput = (EditText) positionInputLayout.findViewById(R.id.edittext);
        positionInputLayout.setHint(Html.fromHtml(activity.getString(R.string.position_of_your_device___)));
        positionInput.setSingleLine();
        positionInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(wrapView(positionInputLayout));

        Long port = ConfigUtils.getCloudPort(hpInfo.getInfo().getUid());
        // When no port is stored, the position defaults to "1".
        positionInput.setText(port != null ? port.toString() : "1");

        // Continue

        continueButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        continueButton.setText(R.string.continue_);
        addView(wrapView(continueButton));
        continueButton.setOnClickListener(DirectFetchClickListener.create(this, activity, hpInfo, callback));
    }

    /**
     * Each failed check shows a toast and returns before any screen is opened or any thread is
     * started.
     */
    static void fetch(CloudModbusSettingScreen screen, LauncherActivity activity, ClimatixModbusClient hpInfo, Mapper callback) {
        String cloudApId = screen.cloudApIdInput.getText().toString();
        if (cloudApId == null || cloudApId.isEmpty()) {
            ToastUtils.showToast(activity, R.string.missing_cloud_ap_id__or_position);
            return;
        }
        if (!DeviceIds.isHostOrResourceId(cloudApId)) {
            ToastUtils.showToast(activity, R.string.incorrect_cloud_ap_id_format);
            return;
        }
        // The id is saved before the position is checked, so a rejected position still leaves the
        // new id stored.
        ConfigUtils.setCloudApId(cloudApId, hpInfo.getInfo().getUid());
        try {
            // Empty or non-numeric text makes parseLong throw, and the catch below shows the
            // missing-id toast.
            Long position = Long.parseLong(screen.positionInput.getText().toString());
            // Positions must lie in 1..9. For example, 0 or 10 is refused here, while
            // HubSettingScreen.connect stores such values as 1.
            if (position < 1L || position > 9L) {
                ToastUtils.showToast(activity, R.string.network_port_out_of_range);
                return;
            }
            ConfigUtils.setCloudPort(position, hpInfo.getInfo().getUid());
        } catch (Exception e) {
            ToastUtils.showToast(activity, R.string.missing_cloud_ap_id__or_position);
            return;
        }
        // The two screens open in order: the wait screen first, then the fetching screen.
        activity.openScreenByName(activity.getString(R.string.wait_please));
        activity.openScreenByName(TranslationManager.format(screen.getContext().getString(R.string.fetching_data_from),
                LanguageManager.translate2(hpInfo.getInfo().name)));
        // Initialization runs on a new thread named after the controller, so the UI thread does
        // not wait for it.
        new Thread(ControllerInitTask.create(hpInfo, activity, callback), "Controller pairing: " + hpInfo.getInfo().name).start();
    }

    /**
     * The pairing status is toasted before the callback runs, and it is passed on whether or not
     * pairing succeeded.
     */
    static void pair(ClimatixModbusClient hpInfo, LauncherActivity activity, Mapper callback) {
        ConfigStatus status = PairingManager.pairModbusClient(hpInfo);
        ToastUtils.showToast(activity, status.toString());
        // A throwing callback is logged and answered with reload(true) instead of propagating.
        if (callback != null) {
            try {
                callback.map(status);
            } catch (Exception e) {
                AppLog.error("Error while executing callback", e);
                activity.reload(true);
            }
        }
    }

    @Override
    public final String toString() {
        return "CloudModbusSettingScreen " + super.toString();
    }
}
