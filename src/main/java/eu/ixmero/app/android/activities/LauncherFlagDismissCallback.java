/*
 * Dialog button callback that reports a no answer: any click passes the shared AtomicBoolean and
 * false to LauncherActivity.answer, mirroring LauncherFlagDialogCallback, which passes true.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.atomic.AtomicBoolean;

final class LauncherFlagDismissCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * The flag object is held as given, so the creator and answer see the same AtomicBoolean.
     */
    private final AtomicBoolean flag;

    LauncherFlagDismissCallback(final AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        LauncherActivity.answer(this.flag, false);
    }
}
