/*
 * Runnable that defers ExitMenuItem.performExit for one menu item, bound at creation through the
 * create factory, so the exit can be queued or posted.
 */
package eu.ixmero.app.android.menu.items;

final class ExitTask implements Runnable {

    private final ExitMenuItem menuItem;

    private ExitTask(final ExitMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public static Runnable create(final ExitMenuItem menuItem) {
        return new ExitTask(menuItem);
    }

    @Override
    public final void run() {
        ExitMenuItem.performExit(this.menuItem);
    }
}
