package eu.ixmero.app.android.settings2;

final class ErrorTask implements Runnable {
    private final HubNetworkScreen.WifiClientDisconnectItem owner;

    private ErrorTask(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(HubNetworkScreen.WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new ErrorTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        HubNetworkScreen.WifiClientDisconnectItem.access$3600(this.owner);
    }
}
