package eu.ixmero.app.android.topology;

import android.widget.LinearLayout;

import eu.ixmero.device.DeviceGroup;
import eu.ixmero.functional.Consumer;

/**
 * Consumer that ignores its argument. It always passes the two layouts and the group captured at
 * creation to TopologyFragment2.
 */
final class LayoutConsumer implements Consumer {
    private final LinearLayout layout;
    private final LinearLayout layout1;
    private final DeviceGroup group;

    private LayoutConsumer(final LinearLayout layout, final LinearLayout layout1, final DeviceGroup deviceGroup) {
        this.layout = layout;
        this.layout1 = layout1;
        group = deviceGroup;
    }

    public static Consumer create(final LinearLayout layout, final LinearLayout layout1, final DeviceGroup deviceGroup) {
        return new LayoutConsumer(layout, layout1, deviceGroup);
    }

    @Override
    public final void accept(final Object o) {
        TopologyFragment2.updateSubgroupLayoutParams(layout, layout1, group);
    }
}
