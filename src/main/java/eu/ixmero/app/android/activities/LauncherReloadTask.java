/*
 * Runnable that, when run, passes the stored LauncherActivity to the static
 * LauncherActivity.returnHome.
 */
package eu.ixmero.app.android.activities;

final class LauncherReloadTask implements Runnable {

    private final LauncherActivity launcher;

    private LauncherReloadTask(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public static Runnable create(final LauncherActivity launcher) {
        return new LauncherReloadTask(launcher);
    }

    @Override
    public final void run() {
        LauncherActivity.returnHome(this.launcher);
    }
}
