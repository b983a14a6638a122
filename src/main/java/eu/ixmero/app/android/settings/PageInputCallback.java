/*
 * Dialog button callback that forwards to PasswordItem.onNewPasswordConfirmed, passing its item,
 * the dialog and the text captured when the callback was constructed; the pressed button is
 * ignored.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class PageInputCallback implements MaterialDialog.SingleButtonCallback {
    private final PasswordItem page;
    private final String text;

    PageInputCallback(PasswordItem page, String text) {
        this.page = page;
        this.text = text;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        PasswordItem.onNewPasswordConfirmed(page, text, dialog);
    }
}
