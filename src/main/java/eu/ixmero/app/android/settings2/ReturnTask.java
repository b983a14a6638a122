package eu.ixmero.app.android.settings2;

final class ReturnTask implements Runnable {
    private final HubNetworkScreen.WifiClientDisconnectItem owner;

    private ReturnTask(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new ReturnTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        HubNetworkScreen.WifiClientDisconnectItem.access$3800(this.owner);
    }
}
