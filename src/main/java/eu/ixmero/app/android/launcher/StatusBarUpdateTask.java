/*
 * Runnable that applies a customer's branding to a status bar through StatusBar.updateBranding,
 * binding both values so the update can be posted and run later.
 */
package eu.ixmero.app.android.launcher;

import eu.ixmero.util.Customer;

final class StatusBarUpdateTask implements Runnable
{
    private final StatusBar statusBar;

    private final Customer customer;

    private StatusBarUpdateTask(final StatusBar statusBar, final Customer customer) {
        this.statusBar = statusBar;
        this.customer = customer;
    }

    public static Runnable create(final StatusBar statusBar, final Customer customer) {
        return new StatusBarUpdateTask(statusBar, customer);
    }

    @Override
    public final void run() {
        StatusBar.updateBranding(this.statusBar, this.customer);
    }
}
