/*
 * View click listener that ignores which view was clicked and passes its stored LauncherActivity
 * to the static LauncherActivity.showConfigIdScreen; create builds one listener for the given
 * activity.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

final class LauncherClickListener implements View.OnClickListener {

    private final LauncherActivity launcher;

    private LauncherClickListener(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public static View.OnClickListener create(final LauncherActivity launcher) {
        return new LauncherClickListener(launcher);
    }

    @Override
    public final void onClick(final View view) {
        LauncherActivity.showConfigIdScreen(this.launcher);
    }
}
