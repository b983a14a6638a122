/*
 * List item click listener that forwards the stored LauncherActivity, the AdapterView and the
 * clicked position to the static LauncherActivity.openListItem.
 */
package eu.ixmero.app.android.activities;

import android.view.View;
import android.widget.AdapterView;

final class LauncherItemClickListener implements AdapterView.OnItemClickListener {

    private final LauncherActivity launcher;

    private LauncherItemClickListener(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public static AdapterView.OnItemClickListener create(final LauncherActivity launcher) {
        return new LauncherItemClickListener(launcher);
    }

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        LauncherActivity.openListItem(this.launcher, adapterView, position);
    }
}
