package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

/**
 * The dialog and which arguments are ignored; the result is always the activity's back handling.
 */
final class LauncherBackDialogCallback implements f.i {

    private final LauncherActivity launcher;

    LauncherBackDialogCallback(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        this.launcher.onBackPressed();
    }
}
