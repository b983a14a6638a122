/*
 * Runnable that, when run, passes the stored MainActivity to the static
 * MainActivity.resetAlarmFlag.
 */
package eu.ixmero.app.android.activities;

final class MainCloseTask implements Runnable {

    private final MainActivity main;

    private MainCloseTask(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainCloseTask(main);
    }

    @Override
    public final void run() {
        MainActivity.resetAlarmFlag(this.main);
    }
}
