/*
 * Consumer that, whenever it is fed any value, recomputes a subgroup's layout params for a fixed
 * parent, child and group.
 */
package eu.ixmero.app.android.topology;

import android.widget.LinearLayout;

import eu.ixmero.device.DeviceGroup;
import eu.ixmero.functional.Consumer;

final class LayoutConsumer implements Consumer {
    private final LinearLayout parent;
    private final LinearLayout child;
    private final DeviceGroup group;

    private LayoutConsumer(final LinearLayout parent, final LinearLayout child, final DeviceGroup deviceGroup) {
        this.parent = parent;
        this.child = child;
        group = deviceGroup;
    }

    public static Consumer create(final LinearLayout parent, final LinearLayout child, final DeviceGroup deviceGroup) {
        return new LayoutConsumer(parent, child, deviceGroup);
    }

    @Override
    public final void accept(final Object o) {
        // The accepted value is ignored; only the three objects captured in create reach
        // updateSubgroupLayoutParams, so any event triggers the same recalculation.
        TopologyFragment2.updateSubgroupLayoutParams(parent, child, group);
    }
}
