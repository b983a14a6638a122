/*
 * A menu entry with an empty state that is marked known as soon as it is built, so it never waits
 * for a read. It disables itself when no enabled ControllerRouter in the registry has an alarm
 * history manager device. Its overrides return fixed results: a bundled SVG path as hint, no
 * formatted state, no controller, never locked or initial.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.Collection;

public final class AlarmBellEntry extends BaseDevice<Void> {
    
    public AlarmBellEntry(SystemInfo info) {
        super(info);
        state = new EmptyValue();
        
        // State is always known
        reportConnectionRecursive(ValueStatus.KNOWN);
        
        // Disable if no enabled router provides an alarm bell
        boolean allControllerGone = true;
        // The check runs only once, in the constructor, and one matching controller is enough to
        // keep the entry enabled. Controllers registered or enabled later are not looked at again
        // by this class.
        for(Controller c : ControllerRegistry.getAllControllers()) {
            if(c instanceof ControllerRouter && c.isEnabled && c.specialDevices.alarmHistoryManagerDevice != null) {
                allControllerGone = false;
            }
        }
        if(allControllerGone) {
            setEnabled(false);
        }
    }
    
    @Override
    public String getHint() {
        // This is a fixed resource path rather than an icon from the theme store, so theme changes
        // do not affect it.
        return "internal/bell_outline.svg";
    }
    
    @Override
    public String formatState(StatusValue<?> value) {
        return null;
    }
    
    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> params) {
        // Do nothing
    }
    
    @Override
    public void refresh(boolean recursive, boolean sendReadTelegram) {
        // Do nothing. Value is always known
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
}
