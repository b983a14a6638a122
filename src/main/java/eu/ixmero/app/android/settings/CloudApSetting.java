/*
 * Shows the cloud AP id stored for this controller's uid as the row summary, or the localized "not
 * set" text when none is stored, and picks the icon from the same lookup. Tapping opens a dialog
 * showing that id. The negative button opens the hub menu item through its onSelect. The positive
 * button marks the current config as not initialized, sets the controller's init state to NONE,
 * and then restarts the app behind a wait dialog. Icon and summary query ConfigUtils on every
 * call, so each redraw shows the stored value as it is at that moment.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.menu.items.HubMenuItem;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;

public final class CloudApSetting extends SettingsItem {

    /**
     * Its uid keys every cloud AP lookup and the init status reset.
     */
    final Controller controller;

    public CloudApSetting(Context context, Controller controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    public int getIconResource() {
        // The icon shows whether a cloud AP id is stored for this controller's id.
        if (ConfigUtils.getCloudApId(controller.getInfo().getUid()) != null) {
            return R.raw.cloud;
        } else {
            return R.raw.cloud_off_outline;
        }
    }

    @Override
    public int getTitleResource() {
        return R.string.ixmero_cloud_ap;
    }

    @Override
    public String getSummary() {
        return getCloudApId();
    }

    @Override
    public void onClick(View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.ixmero_cloud_ap)
                .content(getCloudApId())
                .negativeText(R.string.settings)
                .onNegative((dialog, widget) -> {
                    HubMenuItem h = new HubMenuItem(getContext());
                    h.onSelect();
                })
                .positiveText(R.string.change)
                .onPositive((dialog, widget) -> {
                    // Both flags are written before the restart is started, so the restarted app
                    // reads the cleared state.
                    ConfigUtils.setInitialized(GlobalContext.configId, false);
                    ConfigUtils.setControllerInitStatus(controller.getInfo().getUid(), Controller.InitState.NONE);
                    AppRestarter.restartWithWaitDialog(getContext());
                })
                .neutralText(R.string.cancel)
                .show();
    }

    /**
     * Never returns null: a missing id becomes the not_set string, which both the summary and the
     * dialog body show.
     */
    private String getCloudApId() {
        String cloudApId = ConfigUtils.getCloudApId(controller.getInfo().getUid());
        if (cloudApId != null) {
            return cloudApId;
        } else {
            return getResources().getString(R.string.not_set);
        }
    }
}
