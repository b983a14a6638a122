/*
 * Drawer item click listener that passes the stored MainActivity to the static
 * MainActivity.openAlarmHistory and returns that call's result to the drawer.
 */
package eu.ixmero.app.android.activities;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

final class MainDrawerSelectListener implements Drawer.OnDrawerItemClickListener {

    private final MainActivity main;

    MainDrawerSelectListener(final MainActivity main) {
        this.main = main;
    }

    @Override
    public final boolean onItemClick(final View view,
                           final int position,
                           final IDrawerItem drawerItem) {
        return MainActivity.openAlarmHistory(this.main);
    }
}
