/*
 * Runnable that reads the screen of its WifiClientDisconnectItem when run, not when created, and
 * immediately runs a BackPressRunnable built for that screen.
 */
package eu.ixmero.app.android.settings2;

final class ProgressTask implements Runnable {
    private final WifiClientDisconnectItem owner;

    private ProgressTask(WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new ProgressTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        BackPressRunnable.create(this.owner.screen).run();
    }
}
