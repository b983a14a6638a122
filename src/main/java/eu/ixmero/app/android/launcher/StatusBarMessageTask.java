/*
 * Runnable that shows a fixed message on a given status bar through StatusBar.showText, binding
 * both values so the call can be posted and run later.
 */
package eu.ixmero.app.android.launcher;

public final class StatusBarMessageTask implements Runnable
{
    private final StatusBar statusBar;

    private final String message;

    private StatusBarMessageTask(final StatusBar statusBar, final String message) {
        this.statusBar = statusBar;
        this.message = message;
    }

    public static Runnable create(final StatusBar statusBar, final String s) {
        return new StatusBarMessageTask(statusBar, s);
    }

    @Override
    public final void run() {
        StatusBar.showText(this.statusBar, this.message);
    }
}
