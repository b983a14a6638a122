/*
 * Click handler that pushes a newly built OtsActivationSelectScreen each time the register button
 * is pressed, with the launcher activity as its only argument.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;

final class OtsInitRegisterClickListener implements View.OnClickListener
{
    private final LauncherActivity activity;

    private OtsInitRegisterClickListener(final LauncherActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(final LauncherActivity launcherActivity) {
        return new OtsInitRegisterClickListener(launcherActivity);
    }

    @Override
    public final void onClick(final View view) {
        final LauncherActivity launcherActivity = this.activity;
        launcherActivity.pushScreen(new OtsActivationSelectScreen(launcherActivity));
    }
}
