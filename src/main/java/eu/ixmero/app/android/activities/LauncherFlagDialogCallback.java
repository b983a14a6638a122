/*
 * Dialog button callback that reports a yes answer: any click passes the shared AtomicBoolean and
 * true to LauncherActivity.answer, whatever the dialog or button.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.atomic.AtomicBoolean;

final class LauncherFlagDialogCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * The same AtomicBoolean object the creator holds, so answer works on the creator's flag.
     */
    private final AtomicBoolean flag;

    LauncherFlagDialogCallback(final AtomicBoolean flag) {
        this.flag = flag;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        LauncherActivity.answer(this.flag, true);
    }
}
