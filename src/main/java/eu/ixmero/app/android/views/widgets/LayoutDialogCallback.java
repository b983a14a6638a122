/*
 * Dialog button callback that passes the captured owner, linear layout and text view to
 * DialogWidgetView$1.access$3700. The dialog and the clicked action are both ignored, so the
 * effect depends only on the values captured at construction.
 */
package eu.ixmero.app.android.views.widgets;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class LayoutDialogCallback implements MaterialDialog.SingleButtonCallback {

    private final DialogWidgetView$1 owner;
    private final LinearLayout layout;
    private final TextView textView;

    LayoutDialogCallback(DialogWidgetView$1 owner, LinearLayout layout, TextView textView) {
        this.owner = owner;
        this.layout = layout;
        this.textView = textView;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        DialogWidgetView$1.access$3700(this.owner, this.layout, this.textView);
    }

}
