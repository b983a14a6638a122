/*
 * Runnable that, when run, passes the stored LauncherActivity and shared AtomicBoolean to the
 * static LauncherActivity.askRetry, so that call can be posted or scheduled.
 */
package eu.ixmero.app.android.activities;

import java.util.concurrent.atomic.AtomicBoolean;

final class LauncherFlagTask implements Runnable {

    private final LauncherActivity launcher;
    /**
     * The same flag object the creator holds, not a copy of its value, so askRetry reads its state
     * at run time.
     */
    private final AtomicBoolean flag;

    private LauncherFlagTask(final LauncherActivity launcher, final AtomicBoolean flag) {
        this.launcher = launcher;
        this.flag = flag;
    }

    public static Runnable create(final LauncherActivity launcher, final AtomicBoolean flag) {
        return new LauncherFlagTask(launcher, flag);
    }

    @Override
    public final void run() {
        LauncherActivity.askRetry(this.launcher, this.flag);
    }
}
