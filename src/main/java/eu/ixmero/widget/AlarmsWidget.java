/*
 * Widget that, once links are resolved against a device group, takes the alarm manager device from
 * its controller's special devices and passes every change batch on to it. resolveLinks has to run
 * first, because alarms stays null until then and onItemsChanged then forwards nothing.
 */
package eu.ixmero.widget;

import eu.ixmero.device.DeviceGroup;
import eu.ixmero.alarm.AlarmManagerDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.widgetinfo.AlarmsWidgetInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.device2.BaseDevice;

import java.util.Collection;

public final class AlarmsWidget extends ControllerWidget {
    public AlarmManagerDevice alarms;

    public AlarmsWidget(AlarmsWidgetInfo info) {
        super(info);
    }

    @Override

    public AlarmsWidgetInfo getInfo() {
        return (AlarmsWidgetInfo) super.getInfo();
    }

    @Override
    public void resolveLinks(DeviceGroup parent) {
        super.resolveLinks(parent);

        final Controller controller = getController();
        // With no controller, a warning is logged and alarms is left unassigned, so change batches
        // only get the superclass handling.
        if (controller == null) {
            AppLog.warn("Controller is null for widget " + info.getUid());
            return;
        }

        alarms = controller.specialDevices.alarmManagerDevice;
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> changedItems) {
        super.onItemsChanged(changedItems);

        if (alarms != null) {
            alarms.onItemsChanged(changedItems);
        }
    }
}
