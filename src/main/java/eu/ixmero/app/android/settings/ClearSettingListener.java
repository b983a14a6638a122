/*
 * Dialog button callback that clears the connection-lost state of its owning ConnectionLostSetting
 * by calling that class's static clearConnectionLost with the owner.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ClearSettingListener implements MaterialDialog.SingleButtonCallback {

    private final ConnectionLostSetting owner;

    ClearSettingListener(ConnectionLostSetting owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        ConnectionLostSetting.clearConnectionLost(owner);
    }

}
