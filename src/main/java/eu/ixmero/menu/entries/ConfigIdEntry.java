/*
 * A read-only menu entry whose string state is the global configuration id, converted with
 * DeviceIds.toCloudId, with value translation turned off.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.util.DeviceIds;
import eu.ixmero.value.StringValue;

import java.util.Collection;

public final class ConfigIdEntry extends BaseDevice {
    
    public ConfigIdEntry(SystemInfo info) {
        super(info);
        info.setTranslateValue(false);
        // The id is converted once here, and this class never updates the state again: setValue,
        // refresh and item changes ignore their input.
        state = new StringValue(DeviceIds.toCloudId(GlobalContext.configId));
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
    public void setValue(Object rawValue) {
        // Do nothing here
    }

    @Override
    public boolean isInitial() {
        return false;
    }

    @Override
    public void onItemsChanged(Collection params) {
        // Do nothing
    }
}
