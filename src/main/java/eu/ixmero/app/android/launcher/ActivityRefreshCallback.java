package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;

/**
 * Dialog button callback that hands the launcher activity to the hub setting screen.
 */
final class ActivityRefreshCallback implements MaterialDialog.SingleButtonCallback {
    /** The launcher activity to act on. */
    private final LauncherActivity activity;

    /** Creates a callback for the given launcher activity. */
    ActivityRefreshCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    /**
     * Dialog and pressed button are ignored. Every click, from any button, passes only the
     * activity captured at construction to HubSettingScreen.goBack.
     */
    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        HubSettingScreen.goBack(activity);
    }
}
