/*
 * Shared, stateless dialog button callback that ignores which button was pressed and hands the
 * dialog to WifiItemDialogController.dismissDialog.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * Holds no state, so one instance can serve every dialog at once.
     */
    private static final DismissCallback INSTANCE = new DismissCallback();

    private DismissCallback() {
    }

    public static MaterialDialog.SingleButtonCallback instance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        WifiItemDialogController.dismissDialog(dialog);
    }
}
