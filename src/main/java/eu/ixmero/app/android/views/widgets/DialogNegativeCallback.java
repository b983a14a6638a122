/*
 * MaterialDialog button callback that passes the clicked dialog to DialogWidgetView$1.access$3600
 * together with the owner captured at construction.
 */
package eu.ixmero.app.android.views.widgets;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DialogNegativeCallback implements MaterialDialog.SingleButtonCallback {

    private final DialogWidgetView$1 owner;

    DialogNegativeCallback(DialogWidgetView$1 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        DialogWidgetView$1.access$3600(this.owner, dialog);
    }

}
