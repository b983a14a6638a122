/*
 * Menu entry that shows the PLC and communication status dialog. Unlike most items it overrides
 * addToMenu: it shows itself in the action bar when there is room and registers the
 * InstanceProvider instance as a connection-change listener.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.ConnectionStatusDialog;
import eu.ixmero.app.android.managers.InstanceProvider;
import eu.ixmero.ft12.ConnectionMonitor;

public class ConnectionStatusMenuItem extends BaseMenuItem {
    public ConnectionStatusMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.plc_and_communication_status;
    }

    @Override
    public final void addToMenu(Menu menu, int id) {
        MenuItem menuItem = menu.add(Menu.NONE, id, Menu.NONE, getTitleResId());
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // This runs on every addToMenu call, so each rebuild of the menu registers the listener
        // again.
        ConnectionMonitor.addChangeListener(InstanceProvider.getInstance());
    }

    @Override
    public final boolean onSelect() {
        ConnectionStatusDialog.show(context);

        return true;
    }
}
