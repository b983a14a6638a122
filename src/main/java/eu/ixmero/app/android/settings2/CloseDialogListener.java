/*
 * Dialog button callback that just dismisses the dialog it was clicked on; having no state, the
 * one instance from getInstance is reused, for example as the password dialog's Cancel handler.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class CloseDialogListener implements MaterialDialog.SingleButtonCallback {
    private static final CloseDialogListener INSTANCE = new CloseDialogListener();

    private CloseDialogListener() { }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
