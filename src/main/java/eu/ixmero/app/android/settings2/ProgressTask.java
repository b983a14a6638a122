package eu.ixmero.app.android.settings2;

final class ProgressTask implements Runnable {
    private final HubNetworkScreen.WifiClientDisconnectItem owner;

    private ProgressTask(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new ProgressTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        HubNetworkScreen.WifiClientDisconnectItem.access$3500(this.owner);
    }
}
