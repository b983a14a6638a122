package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ConfirmListener implements MaterialDialog.SingleButtonCallback {
    private final HubNetworkScreen.WifiClientDisconnectItem owner;

    ConfirmListener(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        HubNetworkScreen.WifiClientDisconnectItem.access$3300(this.owner);
    }
}
