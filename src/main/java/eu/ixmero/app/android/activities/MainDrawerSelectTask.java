/*
 * Runnable that, when run, calls the static MainActivity.applyAlarmBadge with the activity, drawer
 * item, name and BadgeStyle captured in create.
 */
package eu.ixmero.app.android.activities;

import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

final class MainDrawerSelectTask implements Runnable {

    private final MainActivity main;
    private final SecondaryDrawerItem drawerItem;
    private final String name;
    /**
     * Despite its name, this field holds a BadgeStyle, passed to applyAlarmBadge as its fourth
     * argument.
     */
    private final BadgeStyle callback;

    private MainDrawerSelectTask(final MainActivity main,
                                 final SecondaryDrawerItem drawerItem,
                                 final String name,
                                 final BadgeStyle callback) {
        this.main = main;
        this.drawerItem = drawerItem;
        this.name = name;
        this.callback = callback;
    }

    public static Runnable create(final MainActivity main,
                                  final SecondaryDrawerItem drawerItem,
                                  final String name,
                                  final BadgeStyle callback) {
        // Each call builds a new task, so several badge updates for different drawer items or
        // names can be pending at once without sharing state.
        return new MainDrawerSelectTask(main, drawerItem, name, callback);
    }

    @Override
    public final void run() {
        MainActivity.applyAlarmBadge(this.main, this.drawerItem, this.name, this.callback);
    }
}
