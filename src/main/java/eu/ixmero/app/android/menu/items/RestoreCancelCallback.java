/*
 * Cancel-button handler for the restore input dialog: it hides the soft keyboard from the dialog's
 * input field, using the menu item's context, then dismisses the dialog.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.ViewUtils;

final class RestoreCancelCallback implements MaterialDialog.SingleButtonCallback {

    private final RestoreMenuItem menuItem;

    RestoreCancelCallback(final RestoreMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void onClick(final MaterialDialog d,
            final DialogAction which) {
        ViewUtils.hideKeyboard(this.menuItem.context, d.getInputEditText());
        // An explicit dismiss is needed because RestoreMenuItem builds this dialog with
        // autoDismiss(false).
        d.dismiss();
    }
}
