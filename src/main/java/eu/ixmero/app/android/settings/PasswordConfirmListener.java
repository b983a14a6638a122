/*
 * Callback wired to the cancel button of PasswordItem's current-password dialog. Despite its name,
 * it only hides the soft keyboard for the dialog's input field and does not dismiss the dialog.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.ViewUtils;

final class PasswordConfirmListener implements MaterialDialog.SingleButtonCallback {

    private final PasswordItem owner;

    PasswordConfirmListener(PasswordItem owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        ViewUtils.hideKeyboard(owner.getContext(), materialDialog.getInputEditText());
    }

}
