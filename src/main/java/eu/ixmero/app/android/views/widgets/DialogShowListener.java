package eu.ixmero.app.android.views.widgets;

import android.content.DialogInterface;
import android.view.ViewGroup;

import eu.ixmero.app.android.managers.ThemeManager;

/**
 * When the fullscreen dialog shows, the schema widget is moved from its current parent into the
 * dialog.
 */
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
        // Remembered so the dismiss listener can put the widget back into this parent.
        this.clickListener.parentView = (ViewGroup)this.clickListener.schemaView.getParent();
        if (this.clickListener.parentView != null) {
            // A view can have only one parent. Adding it to the dialog without removing it first
            // throws IllegalStateException.
            this.clickListener.parentView.removeView(this.clickListener.schemaView);
        }

        this.clickListener.dialog.setContentView(this.clickListener.schemaView);
    }
}
