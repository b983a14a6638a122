/*
 * Runnable that, when run, passes the stored MainActivity to the static
 * MainActivity.showAlarmDialog.
 */
package eu.ixmero.app.android.activities;

final class MainLoadTask implements Runnable {

    private final MainActivity main;

    private MainLoadTask(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainLoadTask(main);
    }

    @Override
    public final void run() {
        MainActivity.showAlarmDialog(this.main);
    }
}
