/*
 * Runnable that, when run, calls ConfigListScreen.processDownloadResults with the screen it was
 * created for.
 */
package eu.ixmero.app.android.launcher;

final class LauncherTask implements Runnable {
    private final ConfigListScreen owner;

    private LauncherTask(ConfigListScreen owner) {
        this.owner = owner;
    }

    public static Runnable create(ConfigListScreen owner) {
        return new LauncherTask(owner);
    }

    @Override
    public final void run() {
        ConfigListScreen.processDownloadResults(owner);
    }
}
