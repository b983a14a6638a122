/*
 * Clock widget whose enabled state follows the controller's date-time read device.
 */
package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.ClockWidgetInfo;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public final class ClockWidget extends ControllerWidget {
    public ClockWidget(ClockWidgetInfo info) {
        super(info);
    }

    @Override

    public ClockWidgetInfo getInfo() {
        return (ClockWidgetInfo) super.getInfo();
    }

    @Override
    public boolean isEnabled() {
        // Any exception in the lookup chain, such as a missing controller or device, is logged as
        // a warning and reports the widget as disabled.
        try {
            return getController().specialDevices.dateTimeReadDevice.isEnabled();
        } catch (Exception e) {
            AppLog.log(Level.WARN, e);
            return false;
        }
    }
}
