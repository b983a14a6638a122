/*
 * Runnable that, when run, passes the stored MainActivity to the static MainActivity.restart.
 */
package eu.ixmero.app.android.activities;

final class MainStartTask implements Runnable {

    private final MainActivity main;

    private MainStartTask(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainStartTask(main);
    }

    @Override
    public final void run() {
        MainActivity.restart(this.main);
    }
}
