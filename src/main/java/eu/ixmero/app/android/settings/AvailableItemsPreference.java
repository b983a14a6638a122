/*
 * Shows how many topology items are available and opens a dialog to re-check them by restarting
 * the app. The summary counts the session manager's devices. The dialog's yes button drops the
 * stored disabled items for the current config before the restart. A second button, shown only in
 * some setups, resets initialization for the config and for each controller before the restart.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.widget.ControllerWidget;

import java.util.Iterator;

public final class AvailableItemsPreference extends SettingsItem {
    public AvailableItemsPreference(Context context) {
        super(context);
    }

    @Override
    public final String getSummary() {
        // Only BaseDevice and ControllerWidget instances count, so five such devices of which
        // three are enabled give a summary ending in ": 3/5".
        int available = 0;
        int total = 0;

        for (Iterator iterator = org.apache.commons.collections4.IteratorUtils.asIterable(GlobalContext.sessionManager.iterator()).iterator(); iterator.hasNext();) {
            AbstractDevice device = (AbstractDevice) iterator.next();
            if ((device instanceof BaseDevice) || (device instanceof ControllerWidget)) {
                total++;
                if (device.isEnabled())
                    available++;
            }
        }

        return getResources().getString(R.string.available_items) + ": " + available + "/" + total;
    }

    @Override
    public final void onClick(View view) {
        MaterialDialog.Builder dialogBuilder = new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.re_check_item_availability_)
                .content(R.string.if_you_choose_yes_app_will_restart_and_re_check___)
                .positiveText(R.string.yes)
                .onPositive((dialog, which) -> {
                    AppLog.info("Removing disabled devices for " + GlobalContext.configId);
                    ConfigUtils.clearDisabledTopologyItems(GlobalContext.configId);
                    AppRestarter.restartWithWaitDialog(getContext());
                })
                .neutralText(R.string.cancel);

        // The reset button appears when the app runs locally for a customer not excluded here, or
        // when any registered controller reports local or cloud availability; |= keeps it on once
        // set.
        boolean showReinstall = GlobalContext.isLocal() && !Customer.isAnyOf(Customer.OCHSNER);
        for (Controller ctrl : ControllerRegistry.getAllControllers()) {
            // Every registered controller is cast to ControllerRouter, so any other Controller
            // type here throws ClassCastException.
            ClimatixJSONControllerInfo info = ((ControllerRouter) ctrl).getControllerInfo();
            showReinstall |= info.isLocalAvailable() || info.isIxmeroCloudAvailable();
        }

        if (showReinstall) {
            dialogBuilder.negativeText(R.string.settings)
                    .onNegative((dialog, which) -> {
                        // Clearing the initialized flag and setting each controller's init state
                        // to NONE makes both count as not yet set up after the restart.
                        ConfigUtils.setInitialized(GlobalContext.configId, false);
                        for (Controller ctrl : ControllerRegistry.getAllControllers()) {
                            ConfigUtils.setControllerInitStatus(ctrl.getInfo().getUid(), Controller.InitState.NONE);
                        }
                        AppRestarter.restartWithWaitDialog(getContext());
                    });
        }

        dialogBuilder.show();
    }

    @Override
    public final int getIconResource() {
        return R.raw.checkbox_multiple_marked_outline;
    }

    @Override
    public final int getTitleResource() {
        return R.string.available_items;
    }
}
