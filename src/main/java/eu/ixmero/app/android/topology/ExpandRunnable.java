/*
 * Sets a group's layout to visible while the group is active and to gone otherwise, when run. GONE
 * also frees the layout's space in its parent, unlike INVISIBLE; LifeCycleRunnable posts this to
 * the UI thread.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.app.android.views.LinearLayoutViewLifeCycle;
import eu.ixmero.device.DeviceGroup;

final class ExpandRunnable implements Runnable {

    private final LinearLayoutViewLifeCycle view;

    private final DeviceGroup group;

    private ExpandRunnable(LinearLayoutViewLifeCycle view, DeviceGroup group) {
        this.view = view;
        this.group = group;
    }

    public static Runnable create(final LinearLayoutViewLifeCycle view, final DeviceGroup group) {
        return new ExpandRunnable(view, group);
    }

    @Override
    public final void run() {
        view.setVisibility(group.isActive() ? View.VISIBLE : View.GONE);
    }
}
