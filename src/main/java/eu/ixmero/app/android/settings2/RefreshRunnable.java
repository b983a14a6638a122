/*
 * Wraps a fragment so its refresh call can be queued or posted as a Runnable; the private
 * constructor leaves create as the only way to build one.
 */
package eu.ixmero.app.android.settings2;

final class RefreshRunnable implements Runnable {
    private final HubListFragment target;

    private RefreshRunnable(HubListFragment target) {
        this.target = target;
    }

    public static Runnable create(HubListFragment fragment) {
        return new RefreshRunnable(fragment);
    }

    @Override
    public final void run() {
        target.refresh();
    }
}
