/*
 * Runnable that, when run, passes the stored MainActivity to the static
 * MainActivity.rebuildDrawerItems.
 */
package eu.ixmero.app.android.activities;

final class MainReloadTask implements Runnable {

    private final MainActivity main;

    private MainReloadTask(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainReloadTask(main);
    }

    @Override
    public final void run() {
        MainActivity.rebuildDrawerItems(this.main);
    }
}
