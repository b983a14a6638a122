/*
 * Stateless singleton Runnable that calls AppRestarter.exit when run, so exit can be scheduled
 * through any API that accepts a Runnable.
 */
package eu.ixmero.app.android.menu.items;

import eu.ixmero.app.android.support.AppRestarter;

final class ExitAppTask implements Runnable {

    private static final ExitAppTask INSTANCE = new ExitAppTask();

    private ExitAppTask() {
        super();
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public final void run() {
        AppRestarter.exit();
    }
}
