/*
 * Runnable that, once run, looks up the screen field of its WifiClientDisconnectItem and runs the
 * BackPressRunnable made for that screen within the same call.
 */
package eu.ixmero.app.android.settings2;

final class SuccessTask implements Runnable {
    private final WifiClientDisconnectItem owner;

    private SuccessTask(WifiClientDisconnectItem wifiClientDisconnectItem) {
        this.owner = wifiClientDisconnectItem;
    }

    public static Runnable create(WifiClientDisconnectItem wifiClientDisconnectItem) {
        return new SuccessTask(wifiClientDisconnectItem);
    }

    @Override public final void run() {
        BackPressRunnable.create(this.owner.screen).run();
    }
}
