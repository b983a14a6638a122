/*
 * Toggles the schema view between its normal place and a fullscreen dialog. A click while
 * fullscreen dismisses the open dialog; otherwise it builds a dialog, attaches show and dismiss
 * listeners that read and write this object's package-private fields, lifts the image width cap
 * and shows it.
 */
package eu.ixmero.app.android.views.widgets;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import eu.ixmero.app.android.managers.ThemeManager;

final class FullscreenClickListener implements android.view.View.OnClickListener {

    final SchemaWidgetView schemaView;
    Dialog dialog;
    /**
     * Set by the show listener and read back by the dismiss listener; null until a dialog has been
     * shown.
     */
    ViewGroup parentView;
    int childIndex;
    /**
     * Image max width before fullscreen, restored when the dialog is dismissed.
     */
    int savedMaxWidth;

    FullscreenClickListener(SchemaWidgetView view) {
        this.schemaView = view;
    }

    @Override
    public final void onClick(View view) {
        if (this.schemaView.fullscreen) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } else {
            // The flag is set before showing, so the height callbacks in SchemaWidgetView already
            // use fullscreen sizing.
            this.schemaView.fullscreen = true;
            this.dialog = new Dialog(this.schemaView.getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
            this.dialog.setOnShowListener(DialogShowListener.createShowListener(this));
            this.dialog.setOnDismissListener(DialogDismissListener.createDismissListener(this));
            this.savedMaxWidth = this.schemaView.imageView.getMaxWidthAnyApi();
            this.schemaView.imageView.setMaxWidth(Integer.MAX_VALUE);
            this.schemaView.setBackgroundColor(ThemeManager.getBackgroundColor());
            this.dialog.show();
        }

    }
}
