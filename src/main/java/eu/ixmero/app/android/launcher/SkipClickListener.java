/*
 * Click handler for the skip option: it marks one controller's init status as SKIPPED and then, if
 * a result mapper was given, calls it with null.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.ft12.Controller;
import eu.ixmero.generic.Mapper;
import eu.ixmero.util.AppLog;

final class SkipClickListener implements View.OnClickListener {
    private final String controllerId;
    private final Mapper<Void, ConfigStatus> callback;
    private final LauncherActivity activity;
    private SkipClickListener(
        String controllerId,
        Mapper<Void, ConfigStatus> callback,
        LauncherActivity activity
        ) {
        this.controllerId = controllerId;
        this.callback = callback;
        this.activity = activity;
    }

    public static View.OnClickListener create(
            String controllerId,
            Mapper<Void, ConfigStatus> callback,
            LauncherActivity activity) {
        return new SkipClickListener(controllerId, callback, activity);
    }

    @Override
    public final void onClick(View view) {
        // The status is set before the callback runs, so it stays SKIPPED even when the callback
        // throws.
        ConfigUtils.setControllerInitStatus(controllerId, Controller.InitState.SKIPPED);
        if (callback != null) {
            try {
                callback.map(null);
            } catch (Exception e) {
                ToastUtils.showToast(activity, R.string.a_problem_has_occured);
                AppLog.error("Callback problem", e);
                activity.reload(true);
            }
        }
    }
}
