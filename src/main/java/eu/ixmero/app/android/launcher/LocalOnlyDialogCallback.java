package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

/**
 * Callback that switches the controller to direct connection and shows the parent launcher screen.
 */
final class LocalOnlyDialogCallback implements MaterialDialog.SingleButtonCallback {
    /** The ID of the controller to connect locally only. */
    private final String controllerId;

    /** The {@link LauncherActivity Activity} to act on.*/
    private final LauncherActivity activity;

    /** The parent launcher screen to show. */
    private final LauncherScreen parentView;

    LocalOnlyDialogCallback(String controllerId, LauncherActivity activity,
            LauncherScreen parentView) {
        this.controllerId = controllerId;
        this.activity = activity;
        this.parentView = parentView;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        // The selection is stored as DIRECT before parentView is shown, so the parent screen reads
        // the new setting. The callback is not notified on this path.
        ConfigUtils.setConnectionSelection(ConnectionSelection.DIRECT, controllerId);
        activity.pushScreen(parentView);
    }
}
