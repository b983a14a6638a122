/*
 * Dialog button callback bound to one WifiClientDisconnectItem; a click ignores both the dialog
 * and the button and calls that item's startDisconnect.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ConfirmListener implements MaterialDialog.SingleButtonCallback {
    private final WifiClientDisconnectItem owner;

    ConfirmListener(WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        this.owner.startDisconnect();
    }
}
