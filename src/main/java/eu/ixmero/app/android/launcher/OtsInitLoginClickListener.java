/*
 * Click handler that opens a login screen; a new OtsLoginScreen is built on every click, so no
 * typed input carries over between clicks.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;

final class OtsInitLoginClickListener implements View.OnClickListener
{
    private final LauncherActivity activity;

    private OtsInitLoginClickListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final LauncherActivity launcherActivity) {
        return new OtsInitLoginClickListener(launcherActivity);
    }

    @Override
    public final void onClick(final View view) {
        final LauncherActivity launcherActivity = this.activity;
        launcherActivity.pushScreen(new OtsLoginScreen(launcherActivity));
    }
}
