/*
 * Dialog button callback that forwards its PasswordItem and the dialog to
 * PasswordItem.onNewPasswordEntered, ignoring which button was pressed.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class PageSingleButtonCallback implements MaterialDialog.SingleButtonCallback {
    private final PasswordItem page;

    private PageSingleButtonCallback(PasswordItem page) {
        this.page = page;
    }

    /**
     * Instances come only from this factory, because the constructor is private.
     */
    public static MaterialDialog.SingleButtonCallback create(PasswordItem page) {
        return new PageSingleButtonCallback(page);
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        PasswordItem.onNewPasswordEntered(page, dialog);
    }
}
