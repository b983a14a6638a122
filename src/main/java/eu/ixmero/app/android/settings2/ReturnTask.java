/*
 * Runnable for one WifiClientDisconnectItem that, when run, builds a BackPressRunnable for the
 * item's current screen and runs it directly within the same call.
 */
package eu.ixmero.app.android.settings2;

final class ReturnTask implements Runnable {
    private final WifiClientDisconnectItem owner;

    private ReturnTask(WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new ReturnTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        BackPressRunnable.create(this.owner.screen).run();
    }
}
