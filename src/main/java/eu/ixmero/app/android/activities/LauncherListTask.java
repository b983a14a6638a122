/*
 * Runnable that, when run, passes the stored LauncherActivity, Controller, list and name to the
 * static LauncherActivity.skipController, all captured once in create.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;

import java.util.List;

final class LauncherListTask implements Runnable {

    private final LauncherActivity launcher;
    private final Controller item;
    /**
     * The list is held by reference, not copied, so skipController sees any changes made to it
     * between create and run.
     */
    private final List list;
    private final String name;

    private LauncherListTask(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        this.launcher = launcher;
        this.item = item;
        this.list = list;
        this.name = name;
    }

    public static Runnable create(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        return new LauncherListTask(launcher, item, list, name);
    }

    @Override
    public final void run() {
        LauncherActivity.skipController(this.launcher, this.item, this.list, this.name);
    }
}
