/*
 * Once the fullscreen dialog is shown, applies theme colors to its window and moves the schema
 * view out of its current parent into the dialog as its content.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.DialogInterface;
import android.view.ViewGroup;

import eu.ixmero.app.android.managers.ThemeManager;

final class DialogShowListener implements DialogInterface.OnShowListener {

    private final FullscreenClickListener clickListener;

    private DialogShowListener(FullscreenClickListener listener) {
        this.clickListener = listener;
    }

    public static DialogInterface.OnShowListener createShowListener(FullscreenClickListener listener) {
        return new DialogShowListener(listener);
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        ThemeManager.applyDialogWindowColors(this.clickListener.dialog);
        // Parent and position are remembered so the dismiss listener can put the widget back
        // where it was.
        this.clickListener.parentView = (ViewGroup)this.clickListener.schemaView.getParent();
        // With no parent, nothing is removed and childIndex keeps whatever value it held before.
        if (this.clickListener.parentView != null) {
            this.clickListener.childIndex = this.clickListener.parentView.indexOfChild(this.clickListener.schemaView);
            this.clickListener.parentView.removeView(this.clickListener.schemaView);
        }

        // setContentView needs a view without a parent, which is why the schema view was removed
        // from its old parent just above.
        this.clickListener.dialog.setContentView(this.clickListener.schemaView);
    }
}
