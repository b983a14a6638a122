package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog button callback that acts on the hub setting screen.
 */
final class DialogDismissCallback implements MaterialDialog.SingleButtonCallback {
    /** The screen to act on. */
    private final HubSettingScreen launcher;

    /** Creates a callback for the given screen. */
    DialogDismissCallback(HubSettingScreen launcher) {
        this.launcher = launcher;
    }

    /**
     * Dialog and pressed button are ignored. Every click passes only the captured screen to
     * HubSettingScreen.openHubConfiguration.
     */
    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        HubSettingScreen.openHubConfiguration(launcher);
    }
}
