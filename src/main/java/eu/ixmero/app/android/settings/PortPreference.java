/*
 * Shows the port stored for one controller, looked up by its uid. The change button takes no port
 * value. Instead it marks the current config as not initialized, sets this controller's init state
 * to NONE, then restarts the app with a wait dialog.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.context.GlobalContext;

public final class PortPreference extends SettingsItem {
    /**
     * Set once; its controller info uid keys both the port lookup and the init reset.
     */
    final ControllerRouter device;

    public PortPreference(Context context, ControllerRouter device) {
        super(context);
        this.device = device;
    }

    @Override
    public final String getSummary() {
        Long port = ConfigUtils.getPort(this.device.getControllerInfo().getUid());
        if (port == null) {
            return getResources().getString(R.string.not_set);
        }

        return String.valueOf(port);
    }

    @Override
    public final void onClick(View view) {
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.port)
                .content(getSummary())
                .positiveText(R.string.change)
                .onPositive((dialog, which) -> {
                    ConfigUtils.setInitialized(GlobalContext.configId, false);
                    ConfigUtils.setControllerInitStatus(this.device.getControllerInfo().getUid(), Controller.InitState.NONE);
                    AppRestarter.restartWithWaitDialog(getContext());
                })
                .neutralText(R.string.cancel)
                .show();
    }

    @Override
    public final int getIconResource() {
        return R.raw.lan;
    }

    @Override
    public final int getTitleResource() {
        return R.string.port;
    }
}
