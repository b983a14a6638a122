/*
 * Runnable that, when run, passes the stored MainActivity, LongValue and SecondaryDrawerItem to
 * the static MainActivity.collectAlarmCount.
 */
package eu.ixmero.app.android.activities;

import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import eu.ixmero.value.LongValue;

final class MainDrawerUpdateTask implements Runnable {

    private final MainActivity main;
    /**
     * The LongValue object is held by reference, so collectAlarmCount works on the same instance
     * the creator holds.
     */
    private final LongValue entry;
    private final SecondaryDrawerItem drawer;

    private MainDrawerUpdateTask(final MainActivity main, final LongValue entry, final SecondaryDrawerItem drawer) {
        this.main = main;
        this.entry = entry;
        this.drawer = drawer;
    }

    public static Runnable create(final MainActivity main, final LongValue entry, final SecondaryDrawerItem drawer) {
        return new MainDrawerUpdateTask(main, entry, drawer);
    }

    @Override
    public final void run() {
        MainActivity.collectAlarmCount(this.main, this.entry, this.drawer);
    }
}
