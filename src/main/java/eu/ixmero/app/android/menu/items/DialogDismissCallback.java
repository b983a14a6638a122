/*
 * Stateless singleton button callback that only dismisses the dialog whose button was pressed. It
 * is shared wherever a plain close action is needed, such as the cancel button of the restore
 * selection list.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DialogDismissCallback implements MaterialDialog.SingleButtonCallback {

    private static final DialogDismissCallback INSTANCE = new DialogDismissCallback();

    private DialogDismissCallback() {
        super();
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(final MaterialDialog d,
            final DialogAction which) {
        d.dismiss();
    }
}
