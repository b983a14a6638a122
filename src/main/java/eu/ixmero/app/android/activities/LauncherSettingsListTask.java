/*
 * Runnable that, when run, passes the stored LauncherActivity, Controller, list and name to the
 * static LauncherActivity.pairStored, all captured in create.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;

import java.util.List;

final class LauncherSettingsListTask implements Runnable {

    private final LauncherActivity launcher;
    private final Controller item;
    /**
     * The list is kept by reference rather than copied, so pairStored sees its contents as they
     * are when the task runs.
     */
    private final List list;
    private final String name;

    private LauncherSettingsListTask(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        this.launcher = launcher;
        this.item = item;
        this.list = list;
        this.name = name;
    }

    public static Runnable create(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        return new LauncherSettingsListTask(launcher, item, list, name);
    }

    @Override
    public final void run() {
        LauncherActivity.pairStored(this.launcher, this.item, this.list, this.name);
    }
}
