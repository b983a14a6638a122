/*
 * Adapts a widget and its root view into a Refreshable, so a device change arrives as a plain
 * refresh call.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;

final class ViewUpdater implements Refreshable {
    private final BaseDevice widget;
    private final View rootView;

    private ViewUpdater(final BaseDevice widget, final View view) {
        this.widget = widget;
        rootView = view;
    }

    public static Refreshable create(final BaseDevice widget, final View view) {
        return new ViewUpdater(widget, view);
    }

    @Override
    public final void refresh() {
        // Delegates to TopologyFragment2.updateVisibility with the widget and view captured at
        // creation; holding the view keeps it reachable while this updater is referenced.
        TopologyFragment2.updateVisibility(widget, rootView);
    }
}
