package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;

/**
 * The log-out dialog's button: logs the OTS account out through ConfigListScreen.logOut. Which
 * button was pressed is ignored.
 */
final class ConfirmListener implements MaterialDialog.SingleButtonCallback {
    private final LauncherActivity activity;

    ConfirmListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        ConfigListScreen.logOut(activity);
    }
}
