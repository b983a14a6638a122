/*
 * Stateless Runnable, handed out as one shared instance, whose run calls the static
 * MainActivity.showUpdateDialog.
 */
package eu.ixmero.app.android.activities;

final class MainStaticRunnable implements Runnable {

    private static final MainStaticRunnable instance = new MainStaticRunnable();

    private MainStaticRunnable() {
        super();
    }

    public static Runnable create() {
        return MainStaticRunnable.instance;
    }

    @Override
    public final void run() {
        MainActivity.showUpdateDialog();
    }
}
