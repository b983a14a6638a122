package eu.ixmero.app.android.settings2;

final class DismissTask implements Runnable {
    private final HubNetworkScreen.WifiClientDisconnectItem owner;

    private DismissTask(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new DismissTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        HubNetworkScreen.WifiClientDisconnectItem.access$3400(this.owner);
    }
}
