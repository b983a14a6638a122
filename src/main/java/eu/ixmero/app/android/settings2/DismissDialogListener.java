/*
 * Stateless dialog button callback that hands the clicked dialog to StaticIpItem.dismissDialog
 * rather than dismissing it itself; getInstance always returns the one shared instance.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissDialogListener implements MaterialDialog.SingleButtonCallback {
    private static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() { }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        StaticIpItem.dismissDialog(dialog);
    }
}
