/*
 * Runnable that, when run, passes the stored LauncherActivity to the static
 * LauncherActivity.returnHome.
 */
package eu.ixmero.app.android.activities;

final class LauncherRefreshTask implements Runnable {

    private final LauncherActivity launcher;

    private LauncherRefreshTask(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public static Runnable create(final LauncherActivity launcher) {
        return new LauncherRefreshTask(launcher);
    }

    @Override
    public final void run() {
        LauncherActivity.returnHome(this.launcher);
    }
}
