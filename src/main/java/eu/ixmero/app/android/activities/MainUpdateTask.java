/*
 * Runnable that, when run, passes the stored MainActivity to the static MainActivity.restart.
 */
package eu.ixmero.app.android.activities;

final class MainUpdateTask implements Runnable {

    private final MainActivity main;

    private MainUpdateTask(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainUpdateTask(main);
    }

    @Override
    public final void run() {
        MainActivity.restart(this.main);
    }
}
