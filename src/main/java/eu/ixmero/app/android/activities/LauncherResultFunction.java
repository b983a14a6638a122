package eu.ixmero.app.android.activities;

import eu.ixmero.generic.Function;

import java.util.List;

/**
 * The mapped input is ignored, so the result depends only on the captured activity, list and name.
 */
final class LauncherResultFunction implements Function {

    private final LauncherActivity launcher;
    private final List list;
    private final String name;

    LauncherResultFunction(final LauncherActivity launcher, final List list, final String name) {
        this.launcher = launcher;
        this.list = list;
        this.name = name;
    }

    @Override
    public final Object map(final Object notUsed) {
        return LauncherActivity.access$4800(this.launcher, this.list, this.name);
    }
}
