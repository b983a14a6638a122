/*
 * Image widget bound to one state device, found by the uid in its info through the global session
 * manager rather than the parent group. resolveLinks adds a listener that notifies this widget's
 * listeners on each change. dispose removes the listener and clears the reference, and
 * onItemsChanged lets the state device handle the same batch.
 */
package eu.ixmero.widget;

import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.device.Refreshable;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.StateValue;
import eu.ixmero.info.widgetinfo.ImageWidgetInfo;
import eu.ixmero.util.AppLog;

import java.util.Collection;

import org.apache.log4j.Level;

public final class ImageWidget extends InfoWidget {
    public StateValue<?> stateDevice;
    
    Refreshable stateListener;

    public ImageWidget(ImageWidgetInfo info) {
        super(info);
    }

    @Override
    public ImageWidgetInfo getInfo() {
        return (ImageWidgetInfo) super.getInfo();
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);
        // A lookup result that is not a StateValue makes the cast throw. That exception is logged
        // as a warning and leaves stateDevice unassigned, so no listener is added.
        try {
            stateDevice = (StateValue<?>) GlobalContext.sessionManager.findOutputByUid(getInfo().stateDeviceUid);
            if (stateDevice != null) {
                stateListener = () -> notifyListeners(ChangeEvent.CHANGE);
                stateDevice.addListener(true, ChangeEvent.CHANGE, stateListener);
            }
        } catch (Exception e) {
            AppLog.log(Level.WARN, e);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (stateDevice != null) {
            stateDevice.removeListener(ChangeEvent.CHANGE, stateListener);
            stateDevice = null;
        }
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        super.onItemsChanged(changedItems);

        if (stateDevice != null) stateDevice.onItemsChanged(changedItems);
    }
}
