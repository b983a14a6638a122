/*
 * Abstract base that casts getInfo to WidgetInfo and treats the widget as visible for any device
 * set. Subclasses such as LinksWidget and WeatherWidget replace that visibility rule.
 */
package eu.ixmero.widget;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.info.widgetinfo.WidgetInfo;

import java.util.Set;

/**
 * Zobrazovací komponenta sloužící pro zobrazení doplňkových informací.
 */
public abstract class InfoWidget extends AbstractDevice {
    public InfoWidget(WidgetInfo info) {
        super(info);
    }

    @Override
    public WidgetInfo getInfo() {
        return (WidgetInfo)super.getInfo();
    }

    @Override
    public boolean evaluateVisibility(Set<AbstractDevice> devices) {
        return true;
    }
}
