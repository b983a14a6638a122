package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;

/**
 * Dialog button callback that passes the activity and dialog to ConfigListScreen.hideKeyboard. Which
 * button was pressed is ignored.
 */
final class StatusListener implements MaterialDialog.SingleButtonCallback {
    private final LauncherActivity activity;

    StatusListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        ConfigListScreen.hideKeyboard(activity, dialog);
    }
}
