/*
 * Stateless Runnable, handed out as one shared instance, whose run calls the static
 * MainActivity.showUpdateDialogNow.
 */
package eu.ixmero.app.android.activities;

final class MainCleanupRunnable implements Runnable {

    private static final MainCleanupRunnable instance = new MainCleanupRunnable();

    private MainCleanupRunnable() {
        super();
    }

    public static Runnable create() {
        return MainCleanupRunnable.instance;
    }

    @Override
    public final void run() {
        MainActivity.showUpdateDialogNow();
    }
}
