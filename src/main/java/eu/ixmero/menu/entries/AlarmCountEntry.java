package eu.ixmero.menu.entries;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device.ChangeEvent;
import eu.ixmero.device.DeviceGroup;
import eu.ixmero.alarm.AlarmEntry;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.LongValue;
import eu.ixmero.value.StatusValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Merges the alarm counts of all enabled controllers into one entry; it has no controller of its
 * own and never reads from the bus.
 */
public final class AlarmCountEntry extends NumericValueEntry {
    
    public AlarmCountEntry(SystemInfo info) {
        super(info);
        state = new LongValue();
        info.setTranslateValue(false);
        
        // Disable if no enabled router provides an alarm count
        boolean allControllerGone = true;
        for(Controller c : ControllerRegistry.getAllControllers()) {
            // Only routers keep the entry enabled here, while the other loops in this class accept
            // any controller type.
            if(c instanceof ControllerRouter && c.isEnabled && c.specialDevices.alarmManagerDevice != null) {
                allControllerGone = false;
            }
        }
        if(allControllerGone) {
            setEnabled(false);
        }
    }
    
    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> params) {
        // Forward this event to others
        for(Controller c : ControllerRegistry.getAllControllers()) {
            // Any enabled controller with an alarm count gets the event, not only routers.
            if(c.isEnabled && c.specialDevices.alarmManagerDevice != null) {
                c.specialDevices.alarmManagerDevice.onItemsChanged(params);
            }
        }
    }
    
    @Override
    public String getHelpText() {
        // Read value field
        LongValue valueField = getValueField();
        
        // Check if there are alarms
        if(valueField.getValue() != null && valueField.getValue().longValue() > 0l) {
            // Use warning color
            return GlobalContext.themeStore.theme.warningBackgroundColor;
        }
        
        // Use the default color
        return null;
    }
    
    @Override
    public String getHint() {
        // Read value field
        LongValue valueField = getValueField();
        
        // Check if value is known
        if(valueField.isKnown()) {
            // Check if value is not 0
            if(valueField.getValue() != null && valueField.getValue() != 0l) {
                // Use active alarms icon
                return GlobalContext.themeStore.theme.alarmsActiveIcon;
            }
        }
        
        // Return passive icon otherwise
        return GlobalContext.themeStore.theme.alarmsPassiveIcon;
    }

    @Override
    public void resolveLinks(DeviceGroup devices) {
        // Parent links are resolved first; then change and meta events of every alarm count source
        // are raised again on this entry, so listeners of the sum update too.
        super.resolveLinks(devices);

        // Add listeners to device
        AlarmCountEntry self = this;
        for (Controller c : ControllerRegistry.getAllControllers()) {
            if (c.isEnabled && c.specialDevices.alarmManagerDevice != null) {
                c.specialDevices.alarmManagerDevice.addListener(true, ChangeEvent.CHANGE, () -> {
                    // Forward events to self
                    self.notifyListeners(ChangeEvent.CHANGE);
                });
            }
        }
        for (Controller c : ControllerRegistry.getAllControllers()) {
            if (c.isEnabled && c.specialDevices.alarmManagerDevice != null) {
                c.specialDevices.alarmManagerDevice.addListener(true, ChangeEvent.META, () -> {
                    // Forward events to self
                    self.notifyListeners(ChangeEvent.META);
                });
            }
        }
    }
    
    @Override
    public StatusValue getState() {
        // Always a freshly computed sum, never the stored state field.
        return getValueField();
    }
    
    /**
     * Sums the value of all alarm counts and returns them
     * 
     * @return Sum of alarm counts
     */
    @Override
    public LongValue getValueField() {
        // Loop over all alarm count devices
        long count = 0l;
        // A single unread source makes the whole sum unknown.
        boolean unknownValue = false;
        for(Controller c : ControllerRegistry.getAllControllers()) {
            // Only enabled controllers with an alarm count
            if(c.isEnabled && c.specialDevices.alarmManagerDevice != null) {
                // Check if value was read
                if(!c.specialDevices.alarmManagerDevice.getState().isKnown()) {
                    unknownValue = true;
                }

                // Add values to sum
                count += c.specialDevices.alarmManagerDevice.alarms.size();
            }
        }
        
        // Create long value for sum (even if it is unknown value)
        LongValue sumValue = new LongValue();
        // Example: sources with 2 and 3 alarms give a known 5; if either is unread, the result
        // stays unknown although the count was summed.
        if(!unknownValue) sumValue.setKnownValue(count);
        
        // Return summed value
        return sumValue;
    }
    
    /**
     * Collects all current alarms of all controllers
     * 
     * @return List of alarms
     */
    public static List<AlarmEntry> collectAlarms() {
        // Create list to hold result
        List<AlarmEntry> alarms = new ArrayList<>();
        
        // Loop over all controllers and add alarms to list
        for(Controller c : ControllerRegistry.getAllControllers()) {
            // Order follows the registry order of controllers; alarms are neither sorted nor
            // merged.
            if(c.isEnabled && c.specialDevices.alarmManagerDevice != null) {
                alarms.addAll(c.specialDevices.alarmManagerDevice.getAlarms());
            }
        }
        
        // Return list of alarm entries
        return alarms;
    }
    
    @Override
    public void refresh(boolean recursive, boolean sendReadTelegram) {
        // Do nothing
    }
    
    @Override
    public Controller getController() {
        return null;
    }
    
    @Override
    public boolean isLocked() {
        return false;
    }
    
    @Override
    public boolean isInitial() {
        return false;
    }

    @Override
    public String toStringValue(Long value) {
        // Numbers are not formatted through this path; the call logs an error with a stack trace
        // and yields null.
        AppLog.error("DO NOT USE THIS METHOD", new Exception());
        return null;
    }
}
