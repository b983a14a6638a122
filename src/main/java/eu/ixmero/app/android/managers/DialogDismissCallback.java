/*
 * Gives dialog buttons a single callback object. getInstance returns the instance built when the
 * class is initialized, so it needs no locking and every caller gets the same object.
 */
package eu.ixmero.app.android.managers;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Stateless, so one shared instance serves every dialog; any button press calls
 * ClimatixHelper.cancelScan.
 */
final class DialogDismissCallback implements MaterialDialog.SingleButtonCallback {
    private static final DialogDismissCallback instance = new DialogDismissCallback();

    private DialogDismissCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        ClimatixHelper.cancelScan();
    }
}
