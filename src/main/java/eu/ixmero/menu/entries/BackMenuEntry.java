/*
 * A menu entry that shows the current theme's back icon and carries an empty state, which is
 * marked known at construction. Refresh and item change notifications have no effect. It reports
 * no controller or formatted state and is never locked or initial.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.context.GlobalContext;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.ft12.Controller;
import eu.ixmero.info.SystemInfo;
import eu.ixmero.value.EmptyValue;
import eu.ixmero.value.StatusValue;
import eu.ixmero.value.ValueStatus;

import java.util.Collection;

public final class BackMenuEntry extends BaseDevice<Void> {

    public BackMenuEntry(SystemInfo info) {
        super(info);
        state = new EmptyValue();
        
        // Back menu entry is always known
        reportConnectionRecursive(ValueStatus.KNOWN);
    }
    
    /**
     * The theme is looked up through GlobalContext on every call, so a replaced theme's icon shows
     * without rebuilding the entry.
     */
    @Override
    public String getHint() {
        // Use back icon
        return GlobalContext.themeStore.theme.backIcon;
    }

    @Override
    public String formatState(StatusValue<?> value) {
        // Do nothing
        return null;
    }

    @Override
    public void onItemsChanged(Collection<BaseDevice<?>> params) {
        // Do nothing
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
}
