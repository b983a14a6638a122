package eu.ixmero.app.android.launcher;

/** Task that hands a controller ID to the hub setting screen. */
public final class FetchTask implements Runnable {

    /** The screen to act on. */
    private final HubSettingScreen launcher;

    /** The controller's ID. */
    private final String controllerId;

    /** Creates a task for the given screen and controller. */
    private FetchTask(HubSettingScreen launcher, String controllerId) {
        this.launcher = launcher;
        this.controllerId = controllerId;
    }

    /** Creates a runnable for the given screen and controller. */
    public static Runnable create(HubSettingScreen launcher, String controllerId) {
        return new FetchTask(launcher, controllerId);
    }

    /**
     * Runs on whichever thread executes it, since this class does no thread switching. It passes
     * the captured screen and ID to HubSettingScreen.setHubId.
     */
    @Override public final void run() {
        HubSettingScreen.setHubId(launcher, controllerId);
    }
}
