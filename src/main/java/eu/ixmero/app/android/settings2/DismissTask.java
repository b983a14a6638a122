/*
 * Runnable that defers a call to disconnect on one WifiClientDisconnectItem until run, on
 * whichever thread executes it.
 */
package eu.ixmero.app.android.settings2;

final class DismissTask implements Runnable {
    private final WifiClientDisconnectItem owner;

    private DismissTask(WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new DismissTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        this.owner.disconnect();
    }
}
