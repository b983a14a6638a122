/*
 * A read-only menu entry that shows one of five configuration info strings from the theme store,
 * chosen by infoIndex, with value translation turned on. The chosen string is copied into the
 * state once, at construction, and setValue, refresh and item changes leave it unchanged.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.value.StringValue;

import java.util.Collection;

public final class ConfigInfoEntry extends BaseDevice {
    
    public ConfigInfoEntry(SystemInfo info, int infoIndex) {
        super(info);
        info.setTranslateValue(true);
        
        // Select configInfo element
        String value = null;
        // Only indexes 1 to 5 select a field. Any other index, such as 0 or 6, leaves value null.
        switch (infoIndex) {
            case 1: 
                value = GlobalContext.themeStore.configInfo1;
                break;
            case 2: 
                value = GlobalContext.themeStore.configInfo2;
                break;
            case 3: 
                value = GlobalContext.themeStore.configInfo3;
                break;
            case 4: 
                value = GlobalContext.themeStore.configInfo4;
                break;
            case 5: 
                value = GlobalContext.themeStore.configInfo5;
                break;
        }
        // The state holds whatever the theme store had at this moment, including null for an unset
        // field or an unmatched index.
        state = new StringValue(value);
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
