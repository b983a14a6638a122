/*
 * Navigation widget that shows a name taken from a string output device in the parent group.
 * resolveLinks accepts the found device only when it is a StringValue, and adds a listener that
 * notifies this widget's listeners. dispose removes that listener, and onItemsChanged passes
 * batches on to the name device.
 */
package eu.ixmero.widget;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.StringValue;
import eu.ixmero.info.widgetinfo.NavigationWidgetInfo;

import java.util.Collection;

public final class NavigationWidget extends InfoWidget {
    public StringValue nameDevice;

    private Refreshable changeListener;

    public NavigationWidget(NavigationWidgetInfo info) {
        super(info);

        changeListener = () -> notifyListeners(ChangeEvent.CHANGE);
    }

    @Override
    public NavigationWidgetInfo getInfo() {
        return (NavigationWidgetInfo) super.getInfo();
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);
        BaseDevice<?> nd = parent.findOutputByUid(getInfo().nameDeviceUid);
        // instanceof is also false for null. A missing or non-string device therefore leaves
        // nameDevice null, and every later step skips it.
        if (nd instanceof StringValue) {
            nameDevice = (StringValue) nd;
            nameDevice.addListener(true, ChangeEvent.CHANGE, changeListener);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (nameDevice != null) nameDevice.removeListener(ChangeEvent.CHANGE, changeListener);
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        super.onItemsChanged(changedItems);

        if (nameDevice != null) nameDevice.onItemsChanged(changedItems);
    }
}
