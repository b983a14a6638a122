/*
 * Runnable that calls onBackPressed on the LauncherActivity given to create, so a back action can
 * be posted wherever a Runnable is accepted.
 */
package eu.ixmero.app.android.activities;

final class LauncherBackPressedTask implements Runnable {

    private final LauncherActivity launcher;

    private LauncherBackPressedTask(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public static Runnable create(final LauncherActivity launcher) {
        return new LauncherBackPressedTask(launcher);
    }

    @Override
    public final void run() {
        this.launcher.onBackPressed();
    }
}
