/*
 * Change-button callback that PasswordItem uses when the controller is not authenticated. It
 * clears the configuration's initialized flag, sets the controller init status to NONE and
 * restarts the app behind a wait dialog; it takes no password input.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.ft12.Controller;
import eu.ixmero.context.GlobalContext;

final class PasswordResetListener implements MaterialDialog.SingleButtonCallback {

    private final PasswordItem owner;

    PasswordResetListener(PasswordItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        ConfigUtils.setInitialized(GlobalContext.configId, Boolean.FALSE);
        ConfigUtils.setControllerInitStatus(owner.device.getControllerInfo().getUid(), Controller.InitState.NONE);
        AppRestarter.restartWithWaitDialog(owner.getContext());
    }

}
