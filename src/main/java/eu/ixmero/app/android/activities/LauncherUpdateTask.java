/*
 * Runnable that, when run, passes the stored LauncherActivity to the static
 * LauncherActivity.checkEula.
 */
package eu.ixmero.app.android.activities;

final class LauncherUpdateTask implements Runnable {

    private final LauncherActivity launcher;

    private LauncherUpdateTask(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public static Runnable create(final LauncherActivity launcher) {
        return new LauncherUpdateTask(launcher);
    }

    @Override
    public final void run() {
        LauncherActivity.checkEula(this.launcher);
    }
}
