/*
 * Runnable that, when run, passes the stored MainActivity to the static
 * MainActivity.clearBackPress.
 */
package eu.ixmero.app.android.activities;

final class MainRefreshTask implements Runnable {

    private final MainActivity main;

    private MainRefreshTask(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainRefreshTask(main);
    }

    @Override
    public final void run() {
        MainActivity.clearBackPress(this.main);
    }
}
