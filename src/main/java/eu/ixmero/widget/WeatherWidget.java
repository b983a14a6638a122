/*
 * Weather widget holding a temperature device, found by uid through the global session manager.
 * The widget is hidden in local mode. The temperature device is exposed and receives change
 * batches only while it reports itself visible, and dispose drops the reference.
 */
package eu.ixmero.widget;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.info.widgetinfo.WeatherWidgetInfo;

import java.util.Collection;
import java.util.Set;

public final class WeatherWidget extends InfoWidget {
    private AnalogDeviceValue tempDevice;

    public WeatherWidget(WeatherWidgetInfo info) {
        super(info);
    }

    @Override

    public WeatherWidgetInfo getInfo() {
        return (WeatherWidgetInfo) super.getInfo();
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);
        tempDevice = (AnalogDeviceValue) GlobalContext.sessionManager.findDeviceByUid(getInfo().tempDeviceUid);
    }

    @Override
    public void dispose() {
        super.dispose();

        tempDevice = null;
    }

    @Override
    public boolean evaluateVisibility(Set<AbstractDevice> devices) {
        return !GlobalContext.localMode;
    }

    /**
     * Returns null both when no device was found and when it is hidden, so callers need only one
     * null check.
     */
    public AnalogDeviceValue getTempDevice() {
        return tempDevice != null && tempDevice.isVisible() ? tempDevice : null;
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        super.onItemsChanged(changedItems);

        if (tempDevice != null && tempDevice.isVisible()) tempDevice.onItemsChanged(changedItems);
    }
}
