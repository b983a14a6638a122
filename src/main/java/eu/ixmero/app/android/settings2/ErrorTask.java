/*
 * Runnable that, when run, reads the screen field of its WifiClientDisconnectItem, builds a
 * BackPressRunnable for it and runs that at once on the same thread.
 */
package eu.ixmero.app.android.settings2;

final class ErrorTask implements Runnable {
    private final WifiClientDisconnectItem owner;

    private ErrorTask(WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new ErrorTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        BackPressRunnable.create(this.owner.screen).run();
    }
}
