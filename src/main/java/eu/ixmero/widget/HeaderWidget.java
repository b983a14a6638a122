/*
 * Header widget that, when links are resolved, sets target to the result of looking up the uid in
 * its info within the parent group. It inherits InfoWidget's rule that it is always visible.
 */
package eu.ixmero.widget;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.info.widgetinfo.HeaderWidgetInfo;

public final class HeaderWidget extends InfoWidget {
    public AbstractDevice target;

    public HeaderWidget(HeaderWidgetInfo info) {
        super(info);
    }

    @Override

    public HeaderWidgetInfo getInfo() {
        return (HeaderWidgetInfo) super.getInfo();
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);

        target = parent.findDeviceByUid(getInfo().targetUid);
    }
}
