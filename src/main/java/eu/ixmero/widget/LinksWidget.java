/*
 * Links widget that is visible only while its info holds at least one item. It ignores the device
 * set passed to evaluateVisibility.
 */
package eu.ixmero.widget;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.info.widgetinfo.LinksWidgetInfo;

import java.util.Set;

public final class LinksWidget extends InfoWidget {
    public LinksWidget(LinksWidgetInfo info) {
        super(info);
    }

    @Override

    public LinksWidgetInfo getInfo() {
        return (LinksWidgetInfo) super.getInfo();
    }

    @Override
    public boolean evaluateVisibility(Set<AbstractDevice> devices) {
        return !getInfo().items.isEmpty();
    }
}
