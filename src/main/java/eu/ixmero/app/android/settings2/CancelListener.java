/*
 * Stateless dialog button callback that passes the clicked dialog to StaticIpItem.cancelDialog;
 * because it holds no fields, the single instance from getInstance can serve every dialog.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class CancelListener implements MaterialDialog.SingleButtonCallback {
    private static final CancelListener INSTANCE = new CancelListener();

    /**
     * Private, so the shared INSTANCE is the only object ever created.
     */
    private CancelListener() { }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        StaticIpItem.cancelDialog(dialog);
    }
}
