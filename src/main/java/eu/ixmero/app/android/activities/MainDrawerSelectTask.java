package eu.ixmero.app.android.activities;

import com.mikepenz.materialdrawer.a.a_2;
import com.mikepenz.materialdrawer.c.l;

/**
 * Bundles drawer entry, name and callback for a later call; all four values go to the handler in
 * constructor order, and the callback is kept rather than invoked here.
 */
final class MainDrawerSelectTask implements Runnable {

    private final MainActivity main;
    private final l drawerItem;
    private final String name;
    private final a_2 callback;

    private MainDrawerSelectTask(final MainActivity main,
                                 final l drawerItem,
                                 final String name,
                                 final a_2 callback) {
        this.main = main;
        this.drawerItem = drawerItem;
        this.name = name;
        this.callback = callback;
    }

    public static Runnable create(final MainActivity main,
                                  final l drawerItem,
                                  final String name,
                                  final a_2 callback) {
        return new MainDrawerSelectTask(main, drawerItem, name, callback);
    }

    @Override
    public final void run() {
        MainActivity.applyAlarmBadge(this.main, this.drawerItem, this.name, this.callback);
    }
}
