/*
 * Drawer item click listener that passes its stored BaseMenuItem to the static
 * MainActivity.invokeMenuItem, ignoring the view, position and item.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.ixmero.app.android.menu.items.BaseMenuItem;

final class MainDrawerItemSelectListener implements Drawer.OnDrawerItemClickListener {

    private final BaseMenuItem item;

    MainDrawerItemSelectListener(final BaseMenuItem item) {
        this.item = item;
    }

    @Override
    public final boolean onItemClick(final View view,
                           final int position,
                           final IDrawerItem drawerItem) {
        // It holds no activity reference, and the boolean invokeMenuItem returns becomes the
        // drawer's click result.
        return MainActivity.invokeMenuItem(this.item);
    }
}
