package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

import eu.ixmero.ft12.Controller;

import java.util.List;

/**
 * Carries the same three values as the list task but forwards to another handler, ignoring the
 * dialog arguments.
 */
final class LauncherListDialogCallback implements f.i {

    private final LauncherActivity launcher;
    private final Controller item;
    private final List list;
    private final String name;

    LauncherListDialogCallback(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        this.launcher = launcher;
        this.item = item;
        this.list = list;
        this.name = name;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        LauncherActivity.access$5600(this.launcher, this.item, this.list, this.name);
    }
}
