/*
 * A read-only menu entry whose string state is the theme store's configuration version, captured
 * once when the entry is built. Refresh, setValue and item changes leave it as is.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.value.StringValue;

import java.util.Collection;

public final class ConfigVersionEntry extends BaseDevice {
    
    public ConfigVersionEntry(SystemInfo info) {
        super(info);
        // Translation is left at the SystemInfo default here, whereas the id and info entries set
        // it explicitly.
        state = new StringValue(GlobalContext.themeStore.configVersion);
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
