/*
 * A menu entry that shows the theme's users and roles icon and carries an empty state, which is
 * marked known at construction. Refresh and item change notifications do nothing. It reports no
 * controller and no formatted state and is never locked or initial.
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

public final class UsersAndRolesEntry extends BaseDevice<Void> {

    public UsersAndRolesEntry(SystemInfo info) {
        super(info);
        state = new EmptyValue();
        
        // Users and roles entry is always known
        reportConnectionRecursive(ValueStatus.KNOWN);
    }
    
    /**
     * The icon is read from the current theme through GlobalContext on every call, so a theme
     * switch shows up without rebuilding this entry.
     */
    @Override
    public String getHint() {
        // Use users and roles icon
        return GlobalContext.themeStore.theme.usersAndRolesIcon;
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
