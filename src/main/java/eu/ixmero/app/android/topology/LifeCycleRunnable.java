/*
 * Turns a group refresh into a visibility update for the group's wrapper layout. The view change
 * is handed to UiThread.runOnUiThread, not done on the thread that called refresh.
 */
package eu.ixmero.app.android.topology;

import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.LinearLayoutViewLifeCycle;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;

final class LifeCycleRunnable implements Refreshable {

    private final LinearLayoutViewLifeCycle cycle;

    private final DeviceGroup group;

    private LifeCycleRunnable(LinearLayoutViewLifeCycle cycle, DeviceGroup group) {
        this.cycle = cycle;
        this.group = group;
    }

    public static Refreshable create(final LinearLayoutViewLifeCycle cycle, final DeviceGroup group) {
        return new LifeCycleRunnable(cycle, group);
    }

    @Override
    public final void refresh() {
        // A new runnable is built per refresh, and it reads group.isActive() when it runs, not
        // when refresh was called.
        UiThread.runOnUiThread(ExpandRunnable.create(cycle, group));
    }
}
