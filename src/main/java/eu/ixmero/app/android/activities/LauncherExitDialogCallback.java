/*
 * Dialog button callback that ignores the dialog and button that fired it and calls onBackPressed
 * on the stored LauncherActivity, so the button behaves like the back key.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LauncherExitDialogCallback implements MaterialDialog.SingleButtonCallback {

    private final LauncherActivity launcher;

    LauncherExitDialogCallback(final LauncherActivity launcher) {
        this.launcher = launcher;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        this.launcher.onBackPressed();
    }
}
