/*
 * Drawer item click listener that passes the stored MainActivity and DeviceGroup to the static
 * MainActivity.openFloatingScreen, ignoring the view, position and item it is given.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.ixmero.device.DeviceGroup;

final class MainDrawerItemDataListener implements Drawer.OnDrawerItemClickListener {

    private final MainActivity main;
    private final DeviceGroup item;

    MainDrawerItemDataListener(final MainActivity main, final DeviceGroup item) {
        this.main = main;
        this.item = item;
    }

    @Override
    public final boolean onItemClick(final View view,
                           final int position,
                           final IDrawerItem drawerItem) {
        // Whatever openFloatingScreen returns is handed back to the drawer as this listener's
        // click result.
        return MainActivity.openFloatingScreen(this.main, this.item);
    }
}
