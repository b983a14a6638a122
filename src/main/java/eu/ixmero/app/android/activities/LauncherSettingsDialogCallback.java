package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import eu.ixmero.ft12.Controller;

import java.util.List;

/**
 * The dialog and which arguments never reach the handler; only the captured activity, controller,
 * list and name do.
 */
final class LauncherSettingsDialogCallback implements f.i {

    private final LauncherActivity launcher;
    private final Controller item;
    private final List list;
    private final String name;

    LauncherSettingsDialogCallback(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        this.launcher = launcher;
        this.item = item;
        this.list = list;
        this.name = name;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        LauncherActivity.access$5200(this.launcher, this.item, this.list, this.name);
    }
}
