/*
 * Dialog button callback that, on any click, passes the stored LauncherActivity and the shared
 * AtomicBoolean to the static LauncherActivity.cancelActivation, ignoring which dialog or button
 * fired it.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.atomic.AtomicBoolean;

final class LauncherFlagLaunchCallback implements MaterialDialog.SingleButtonCallback {

    private final LauncherActivity launcher;
    /**
     * Kept as the caller's own object, so any change cancelActivation makes is visible to every
     * other holder of this flag.
     */
    private final AtomicBoolean flag;

    LauncherFlagLaunchCallback(final LauncherActivity launcher, final AtomicBoolean flag) {
        this.launcher = launcher;
        this.flag = flag;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        LauncherActivity.cancelActivation(this.launcher, this.flag);
    }
}
