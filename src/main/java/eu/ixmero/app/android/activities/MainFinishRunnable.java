/*
 * Runnable that, when run, calls finish on the stored MainActivity.
 */
package eu.ixmero.app.android.activities;

final class MainFinishRunnable implements Runnable {

    private final MainActivity main;

    private MainFinishRunnable(final MainActivity main) {
        this.main = main;
    }

    public static Runnable create(final MainActivity main) {
        return new MainFinishRunnable(main);
    }

    @Override
    public final void run() {
        this.main.finish();
    }
}
