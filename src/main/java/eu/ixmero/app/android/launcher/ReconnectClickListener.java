package eu.ixmero.app.android.launcher;

import android.view.View;

/**
 * Click listener that acts on the hub setting screen.
 */
final class ReconnectClickListener implements View.OnClickListener {
    /** The screen to act on. */
    private final HubSettingScreen launcher;

    /** Creates a click listener that will act on the given screen. */
    private ReconnectClickListener(HubSettingScreen launcher) {
        this.launcher = launcher;
    }

    /** Creates a click listener that can be attached to a button. */
    public static View.OnClickListener create(HubSettingScreen launcher) {
        return new ReconnectClickListener(launcher);
    }

    /**
     * The clicked view is ignored. Only the screen given at creation is passed on to HubSettingScreen.openHubFinder.
     */
    @Override public final void onClick(View view) {
        HubSettingScreen.openHubFinder(launcher);
    }
}
