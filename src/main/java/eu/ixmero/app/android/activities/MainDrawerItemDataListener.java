package eu.ixmero.app.android.activities;

import android.view.View;

import com.mikepenz.materialdrawer.c.a.a_2;

import eu.ixmero.device.DeviceGroup;

/**
 * Ties one device group to a drawer entry; the clicked position and item are ignored in favour of
 * the captured group.
 */
final class MainDrawerItemDataListener implements com.mikepenz.materialdrawer.c_2.a_2 {

    private final MainActivity main;
    private final DeviceGroup item;

    MainDrawerItemDataListener(final MainActivity main, final DeviceGroup item) {
        this.main = main;
        this.item = item;
    }

    @Override
    public final boolean a(final View view,
                           final int position,
                           final a_2 drawerItem) {
        return MainActivity.openFloatingScreen(this.main, this.item);
    }
}
