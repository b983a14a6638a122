/*
 * Leaves fullscreen when the dialog closes: clears the flag, restores a transparent background,
 * moves the schema view back into the parent and index remembered by the show listener, and
 * restores the saved image max width, all through the shared FullscreenClickListener fields.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final FullscreenClickListener clickListener;

    private DialogDismissListener(FullscreenClickListener listener) {
        this.clickListener = listener;
    }

    public static DialogInterface.OnDismissListener createDismissListener(FullscreenClickListener listener) {
        return new DialogDismissListener(listener);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.clickListener.schemaView.fullscreen = false;
        // The background turns transparent again.
        this.clickListener.schemaView.setBackgroundColor(Color.TRANSPARENT);
        // The view is detached from the dialog first, because Android refuses to add a view that
        // already has a parent.
        ViewGroup parent = (ViewGroup)this.clickListener.schemaView.getParent();
        if (parent != null) {
            parent.removeView(this.clickListener.schemaView);
        }

        this.clickListener.parentView.addView(this.clickListener.schemaView, this.clickListener.childIndex);
        this.clickListener.schemaView.imageView.setMaxWidth(this.clickListener.savedMaxWidth);
    }
}
