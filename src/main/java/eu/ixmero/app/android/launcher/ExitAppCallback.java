package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;

/**
 * Callback that sends a back press to the {@link LauncherActivity}.
 */
final class ExitAppCallback implements MaterialDialog.SingleButtonCallback {
    /** The {@link LauncherActivity Activity} to act on.*/
    private final LauncherActivity activity;

    ExitAppCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    /**
     * Dialog and button are ignored. The click acts as the activity's own back press.
     */
    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        activity.onBackPressed();
    }
}
