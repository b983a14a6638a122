/*
 * Runnable that, when run, passes the stored LauncherActivity and name string to the static
 * LauncherActivity.activateConfig, both fixed at create.
 */
package eu.ixmero.app.android.activities;

final class LauncherNameTask implements Runnable {

    private final LauncherActivity launcher;
    private final String name;

    private LauncherNameTask(final LauncherActivity launcher, final String name) {
        this.launcher = launcher;
        this.name = name;
    }

    public static Runnable create(final LauncherActivity launcher, final String name) {
        return new LauncherNameTask(launcher, name);
    }

    @Override
    public final void run() {
        LauncherActivity.activateConfig(this.launcher, this.name);
    }
}
