package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds no state, so one shared instance serves every dialog. A click forwards only the dialog to
 * ManualEntryItem.dismiss.
 */
final class DialogCloseCallback implements MaterialDialog.SingleButtonCallback {
    private static final DialogCloseCallback INSTANCE = new DialogCloseCallback();

    private DialogCloseCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        ManualEntryItem.dismiss(dialog);
    }
}
