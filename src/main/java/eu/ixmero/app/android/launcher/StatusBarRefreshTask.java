/*
 * Runnable that, when run, calls StatusBar.hide on the status bar it was created with.
 */
package eu.ixmero.app.android.launcher;

final class StatusBarRefreshTask implements Runnable
{
    private final StatusBar statusBar;

    private StatusBarRefreshTask(final StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public static Runnable create(final StatusBar statusBar) {
        return new StatusBarRefreshTask(statusBar);
    }

    @Override
    public final void run() {
        StatusBar.hide(this.statusBar);
    }
}
