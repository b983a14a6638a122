/*
 * Cancel callback for PasswordItem's new-password dialog that hides the keyboard and then
 * dismisses the dialog. The explicit dismiss is needed because that dialog is built with
 * autoDismiss(false), so pressing cancel would otherwise leave it open.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.ViewUtils;

final class PasswordDismissListener implements MaterialDialog.SingleButtonCallback {

    private final PasswordItem owner;

    private PasswordDismissListener(PasswordItem owner) {
        this.owner = owner;
    }

    public static MaterialDialog.SingleButtonCallback create(PasswordItem owner) {
        return new PasswordDismissListener(owner);
    }

    @Override
    public final void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction) {
        ViewUtils.hideKeyboard(owner.getContext(), materialDialog.getInputEditText());
        materialDialog.dismiss();
    }

}
