package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f;

/**
 * Acts like the back dialog callback: whatever the arguments, it triggers the activity's back
 * handling.
 */
final class LauncherExitDialogCallback implements f.i {

    private final LauncherActivity launcher;

    LauncherExitDialogCallback(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void a(final f dialog, final b_2 which) {
        this.launcher.onBackPressed();
    }
}
