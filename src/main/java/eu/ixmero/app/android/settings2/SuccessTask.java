package eu.ixmero.app.android.settings2;

final class SuccessTask implements Runnable {
    private final HubNetworkScreen.WifiClientDisconnectItem owner;

    private SuccessTask(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new SuccessTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        HubNetworkScreen.WifiClientDisconnectItem.access$3700(this.owner);
    }
}
