/*
 * Stateless Runnable whose run calls AppRestarter.exit; create hands out the one shared static
 * instance rather than allocating a new task each time.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.support.AppRestarter;

final class AppExitTask implements Runnable {

    private static final AppExitTask instance = new AppExitTask();

    private AppExitTask() {
        super();
    }

    public static Runnable create() {
        return AppExitTask.instance;
    }

    @Override
    public final void run() {
        AppRestarter.exit();
    }
}
