package eu.ixmero.app.android.activities;

import android.view.View;

import com.mikepenz.materialdrawer.c.a.a_2;

import eu.ixmero.app.android.menu.items.BaseMenuItem;

/**
 * Holds no activity, only the menu item; the selection result comes from the static handler for
 * that item.
 */
final class MainDrawerItemSelectListener implements com.mikepenz.materialdrawer.c_2.a_2 {

    private final BaseMenuItem item;

    MainDrawerItemSelectListener(final BaseMenuItem item) {
        this.item = item;
    }

    @Override
    public final boolean a(final View view,
                           final int position,
                           final a_2 drawerItem) {
        return MainActivity.invokeMenuItem(this.item);
    }
}
