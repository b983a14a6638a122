/*
 * Dialog button callback that ignores which dialog and button fired it and calls onBackPressed on
 * the stored LauncherActivity, so pressing that button acts like the back key.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LauncherBackDialogCallback implements MaterialDialog.SingleButtonCallback {

    private final LauncherActivity launcher;

    LauncherBackDialogCallback(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        this.launcher.onBackPressed();
    }
}
