package eu.ixmero.app.android.activities;

import android.view.View;

import com.mikepenz.materialdrawer.c.a.a_2;

/**
 * View, position and drawer item are all ignored; the handler's boolean is returned to the caller
 * unchanged.
 */
final class MainDrawerSelectListener implements com.mikepenz.materialdrawer.c_2.a_2 {

    private final MainActivity main;

    MainDrawerSelectListener(final MainActivity main) {
        this.main = main;
    }

    @Override
    public final boolean a(final View view,
                           final int position,
                           final a_2 drawerItem) {
        return MainActivity.openAlarmHistory(this.main);
    }
}
