package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;

/**
 * Dialog button callback that hands a controller, a callback, a fetch result and the activity to the hub setting
 * screen.
 */
final class ControllerCloudCallback implements MaterialDialog.SingleButtonCallback {
    /** The controller to act on. */
    private final ControllerRouter controller;

    /** The callback to pass on. */
    private final Mapper callback;

    /** The fetch result to pass on. */
    private final ConfigStatus result;

    /** The launcher activity to act on. */
    private final LauncherActivity activity;

    /**
     * Creates a callback for the given controller, callback, result and activity.
     */
    ControllerCloudCallback(ControllerRouter controller, Mapper callback, ConfigStatus result, LauncherActivity
            activity) {
        // The four references are fixed when the dialog is built. A later click passes these same
        // objects, even if the caller has moved on.
        this.controller = controller;
        this.callback = callback;
        this.result = result;
        this.activity = activity;
    }

    /**
     * Dialog and pressed button are ignored. The four values go to HubSettingScreen.skipController in constructor
     * order.
     */
    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        HubSettingScreen.skipController(controller, callback, result, activity);
    }
}
