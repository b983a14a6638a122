/*
 * Shows the stored configs in a list with a hidden status label above it and mode-dependent
 * buttons below it. A long press opens a non-cancelable dialog to edit the config's label, with a
 * neutral Delete button online or a Reset button in local mode; their confirmations end in
 * DeleteConfirmListener or resetConfig. Each visibility change refreshes the list and clears the
 * selected config. When the customer mode is on and an OTS user is stored, a background thread
 * also syncs plants and posts a LauncherTask to the UI thread. refresh sends the user to
 * OtsInitScreen instead when that mode has no configs and no OTS account, and it creates the
 * adapter lazily on its first call.
 */
package eu.ixmero.app.android.launcher;

import android.animation.LayoutTransition;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.PlantSync;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.functional.Supplier;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.util.DeviceIds;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ConfigListScreen extends LauncherScreen {

    /**
     * Package-private so DeleteConfirmListener and resetConfig can notify the owner after a config
     * is removed.
     */
    ConfigListListener listListener;
    private LauncherActivity activity;
    private AppCompatButton addButton;
    private TextView        label;
    private ListView configList;
    private AppCompatButton logButton;

    public ConfigListScreen(final LauncherActivity activity) {

        super(activity);
        this.activity = activity;

        this.label = new TextView(activity);
        // Gravity 1 is Gravity.CENTER_HORIZONTAL.
        this.label.setGravity(1);
        this.label.setVisibility(View.GONE);
        this.addView(this.label);

        this.configList = new ListView(activity);
        // A weight of 1 lets the list take the remaining height, so the buttons added after it
        // stay visible at the bottom.
        this.addView(this.wrapViewWithWeight(this.configList, DEFAULT_WIDTH, 1));

        this.configList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(final AdapterView<?> view, final View view2, final int position, final long id) {

                // The adapter holds config id strings, so the item at the pressed position is the
                // config's id.
                final String configId = (String) view.getItemAtPosition(position);
                MaterialDialog.Builder builder = new AnalogDialog.AnalogDialogBuilder(activity)
                        .title(activity.getResources().getString(R.string.edit_configuration) + " " + DeviceIds.toCloudId(configId))
                        .input(activity.getResources().getString(R.string.enter_your_label_for_this_configuration), ConfigUtils.getConfigDescription(configId), new InputListener(ConfigListScreen.this, configId))
                        .positiveText(R.string.save)
                        .negativeText(R.string.cancel)
                        .onPositive(new StatusListener(activity))
                        .onNegative(new ReloadListener(activity))
                        .cancelable(false);

                // Delete is offered only outside local mode. With the customer mode on, it is
                // offered only for one fixed demo config id.
                if (!GlobalContext.localMode && (!CustomerConfig.isOchsnerEnabled() || configId.equals("demoochsner1"))) {
                    builder.neutralText(R.string.delete).onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog dialog, DialogAction which) {
                            new AnalogDialog.AnalogDialogBuilder(activity)
                                    .title(activity.getResources().getString(R.string.delete) + " " + DeviceIds.toCloudId(configId) + "?")
                                    .positiveText(R.string.ok)
                                    .onPositive(new DeleteConfirmListener(ConfigListScreen.this, activity, configId, view))
                                    .negativeText(R.string.cancel)
                                    .cancelable(false)
                                    .show();
                        }
                    });
                }

                // In local mode the neutral button becomes Reset. The two conditions exclude each
                // other on localMode, so at most one neutral button is set.
                if (GlobalContext.localMode) {
                    builder.neutralText("Reset").onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public final void onClick(MaterialDialog materialDialog, DialogAction which) {
                            new AnalogDialog.AnalogDialogBuilder(activity)
                                    .title("Reset " + DeviceIds.toCloudId(configId) + "?")
                                    .positiveText(R.string.ok)
                                    .onPositive(new ServerSelectListener(ConfigListScreen.this, activity, configId, view))
                                    .negativeText(R.string.cancel)
                                    .cancelable(false)
                                    .show();
                        }
                    });
                }
                builder.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });


        // The add button is inflated in every mode so setButtonOnClickListener always has a
        // target, but it is placed on screen only outside local mode with the customer mode off.
        this.addButton = (AppCompatButton) this.getInflater().inflate(R.layout.launcher_button_dark, null);
        this.addButton.setText(R.string.add_new);

        if (!GlobalContext.localMode && !CustomerConfig.isOchsnerEnabled()) {
            this.addView(this.wrapView(this.addButton));
        }

        // The log button exists only in this case, and onVisibilityChanged uses the same condition
        // before touching it.
        if (!GlobalContext.localMode && CustomerConfig.isOchsnerEnabled()) {
            this.logButton = (AppCompatButton) this.getInflater().inflate(R.layout.launcher_button_light, null);
            this.addView(this.wrapView(this.logButton));
            this.logButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {

                    // With a stored OTS user the button asks whether to log out; without one it
                    // opens the OTS login screen.
                    if (ConfigUtils.hasOtsUser()) {
                        new AnalogDialog.AnalogDialogBuilder(activity).content(R.string.do_you_really_want_to_log_out_).positiveText(R.string.yes).onPositive(new ConfirmListener(activity)).neutralText(R.string.no).show();

                        return;
                    }
                    activity.pushScreen(new OtsInitScreen(activity));
                }
            });
        }

        this.setLayoutTransition(new LayoutTransition());
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

        // The visible flag is not checked, so the refresh and the clearing of the selected config
        // run on every change.
        this.refresh();

        ConfigUtils.clearSelectedConfigId();

        if (CustomerConfig.isOchsnerEnabled()) {
            if (!GlobalContext.localMode) {
                this.logButton.setText(ConfigUtils.hasOtsUser() ? R.string.log_out : R.string.log_in);
            }

            if (ConfigUtils.hasOtsUser()) {
                // The loading text is shown only when nothing is stored yet, so existing configs
                // stay visible during the sync.
                if (this.getSize() == 0) {
                    this.label.setVisibility(View.VISIBLE);
                    this.label.setText(R.string.loading_please_wait);
                }

                // The plant sync runs off the UI thread, and a LauncherTask for this screen is
                // posted back only when the sync reports success.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        if (PlantSync.syncPlants(activity)) {
                            UiThread.runOnUiThread(LauncherTask.create(ConfigListScreen.this));
                        }
                    }
                }, "OTS fetch configs").start();
            }
        }
    }

    // The label the user typed for the config
    static void onInput(final ConfigListScreen owner, final String configId, final CharSequence input) {
        // Refreshing after the save redraws the rows, so the new label replaces the hint at once.
        ConfigUtils.setConfigDescription(configId, input.toString());
        owner.refresh();
    }

    // Either button of the label dialog
    static void hideKeyboard(final LauncherActivity activity, final MaterialDialog dialog) {
        // Takes the input field from the dialog so the keyboard opened for the label is closed.
        ViewUtils.hideKeyboard(activity, dialog.getInputEditText());
    }

    // Removes the config and imports the external configs again off the UI thread, then shows the list
    static void resetConfig(final ConfigListScreen owner, final LauncherActivity activity, final String configId, final AdapterView adapterView) {
        // The wait screen is opened before the background work, and popToScreen later returns from
        // it to this list.
        activity.openScreen(owner.getContext().getString(R.string.wait_please), new Supplier<Boolean>() {
            @Override
            public final Boolean get() {
                return true;
            }
        });
        // Removing the config and importing the external configs run on a background thread; the
        // view changes are posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ConfigUtils.removeConfig(configId);
                ConfigUtils.importExternalConfigs();
                UiThread.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((ConfigListAdapter) adapterView.getAdapter()).remove(configId);
                        owner.refresh();
                        if (owner.listListener != null) {
                            owner.listListener.onListChanged();
                        }
                        owner.refresh();
                        activity.popToScreen(owner);
                    }
                });
            }
        }, "Config reset thread").start();
    }

    // log out: forget the OTS account and every config fetched with it
    static void logOut(final LauncherActivity activity) {
        // Clears the OTS credentials and removes every stored config, then replaces the top screen
        // with the OTS login screen.
        ConfigUtils.setOtsUser(null);
        ConfigUtils.setOtsPass(null);
        for (String storedConfigId : ConfigUtils.getConfigIdSet()) {
            ConfigUtils.removeConfig(storedConfigId);
        }
        activity.replaceTopScreen(new OtsInitScreen(activity));
    }

    // Shows the configs the OTS sync fetched, or says that there are none
    static void processDownloadResults(final ConfigListScreen owner) {
        owner.refresh();
        // getSize counts the stored configs, so the label is shown only when the sync stored none.
        if (owner.getSize() == 0) {
            owner.label.setVisibility(View.VISIBLE);
            owner.label.setText(R.string.no_configs_available);
            return;
        }
        owner.label.setVisibility(View.GONE);
    }

    final void refresh() {

        // without configs and without an OTS account there is nothing to list, so go to the OTS login
        if (!GlobalContext.localMode && CustomerConfig.isOchsnerEnabled() && this.getSize() == 0 && !ConfigUtils.hasOtsUser()) {
            activity.replaceTopScreen(new OtsInitScreen(activity));

            return;
        }
        // The adapter is created on the first refresh. Later calls reload it in place, which the
        // listeners' casts to ConfigListAdapter depend on.
        if (this.configList != null) {
            if (this.configList.getAdapter() == null) {
                this.configList.setAdapter(new ConfigListAdapter(this.activity));
            } else {
                ((ConfigListAdapter) this.configList.getAdapter()).refresh();
            }
        }
    }

    public int getSize() {

        // Counts the ids stored in ConfigUtils rather than the adapter's rows, so it works before
        // the adapter exists.
        return ConfigUtils.getConfigIdSet().size();
    }

    public void setButtonOnClickListener(final View.OnClickListener listener) {

        this.addButton.setOnClickListener(listener);
    }

    public void setOnConfigListItemClickListener(final AdapterView.OnItemClickListener listener) {

        this.configList.setOnItemClickListener(listener);
    }

    public void setOnListChangedListener(final ConfigListListener listListener) {

        this.listListener = listListener;
    }

    @Override
    public boolean equals(final Object o) {

        // Any two ConfigListScreen instances are equal, since equality depends only on the class.
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (this.getClass() != o.getClass()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {

        // A HashCodeBuilder with nothing appended gives the same value for every instance, which
        // matches equals.
        return new HashCodeBuilder().toHashCode();
    }

    @Override
    public String toString() {

        return "ConfigListScreen " + super.toString();
    }

    /**
     * Called on the UI thread after a config has been deleted or reset, between the two refresh
     * calls.
     */
    public interface ConfigListListener {

        void onListChanged();
    }
}
