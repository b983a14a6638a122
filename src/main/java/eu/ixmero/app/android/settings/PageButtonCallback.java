/*
 * Dialog button callback that passes its PasswordItem and the dialog to
 * PasswordItem.onRepeatPasswordCancelled, ignoring which button was pressed.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class PageButtonCallback implements MaterialDialog.SingleButtonCallback {
    private final PasswordItem page;

    PageButtonCallback(PasswordItem page) {
        this.page = page;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        PasswordItem.onRepeatPasswordCancelled(page, dialog);
    }
}
