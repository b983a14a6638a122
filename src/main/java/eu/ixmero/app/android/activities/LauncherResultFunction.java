/*
 * Mapper from ConfigStatus to Void that ignores the status it is given and calls the static
 * LauncherActivity.setupControllers with the stored activity, list and name.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.generic.Mapper;

import java.util.List;

final class LauncherResultFunction implements Mapper<Void, ConfigStatus> {

    private final LauncherActivity launcher;
    private final List list;
    private final String name;

    LauncherResultFunction(final LauncherActivity launcher, final List list, final String name) {
        this.launcher = launcher;
        this.list = list;
        this.name = name;
    }

    @Override
    public final Void map(final ConfigStatus notUsed) {
        LauncherActivity.setupControllers(this.launcher, this.list, this.name);
        // Returning null is the only value the Void result type allows.
        return null;
    }
}
