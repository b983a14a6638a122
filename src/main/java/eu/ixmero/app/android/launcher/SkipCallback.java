package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.ft12.Controller;
import eu.ixmero.generic.Mapper;
import eu.ixmero.util.AppLog;

/**
 * Callback that skips controller setup.
 */
final class SkipCallback implements MaterialDialog.SingleButtonCallback {
    /** Controller ID to skip. */
    private final String controllerId;
    /** The callback to notify of results. */
    private final Mapper callback;
    /** Object that denotes the result of the cloud fetching. */
    private final ConfigStatus result;
    /** The {@link LauncherActivity Activity} to act on. */
    private final LauncherActivity activity;

    SkipCallback(String controllerId, Mapper callback, ConfigStatus result, LauncherActivity activity) {
        this.controllerId = controllerId;
        this.callback = callback;
        this.result = result;
        this.activity = activity;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        // Marked SKIPPED before the callback runs, and even when there is no callback. Anything
        // the callback does therefore sees the new state.
        ConfigUtils.setControllerInitStatus(controllerId, Controller.InitState.SKIPPED);
        if (callback != null) {
            try {
                // Receives the failed fetch result, not OK. Errors are logged, shown as a toast
                // and followed by reload(true).
                callback.map(result);
            } catch (Exception e) {
                ToastUtils.showToast(activity, R.string.a_problem_has_occured);
                AppLog.error("Callback problem", e);
                activity.reload(true);
            }
        }
    }
}
