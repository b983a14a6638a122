/*
 * Click listener that pops the back stack of the fragment manager it was given; TopologyFragment
 * uses it for the breadcrumb parent link.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import androidx.fragment.app.FragmentManager;

final class BackStackClickListener implements View.OnClickListener {
    private final FragmentManager manager;

    private BackStackClickListener(final FragmentManager manager) {
        this.manager = manager;
    }

    public static View.OnClickListener create(final FragmentManager manager) {
        return new BackStackClickListener(manager);
    }

    @Override
    public final void onClick(final View view) {
        // The pop is queued and runs asynchronously, not before onClick returns.
        manager.popBackStack();
    }
}
