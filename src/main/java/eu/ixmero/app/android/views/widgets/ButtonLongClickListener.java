/*
 * Shows a toast with a fixed text on a long click, taking the context from the schema view rather
 * than from the clicked view.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.app.android.support.ToastUtils;

final class ButtonLongClickListener implements View.OnLongClickListener {

    private final SchemaWidgetView schemaView;
    private final String text;

    private ButtonLongClickListener(SchemaWidgetView view, String displayName) {
        this.schemaView = view;
        this.text = displayName;
    }

    public static View.OnLongClickListener createLongClickListener(SchemaWidgetView view, String displayName) {
        return new ButtonLongClickListener(view, displayName);
    }

    @Override
    public final boolean onLongClick(View v) {
        ToastUtils.showToastText(this.schemaView.getContext(), this.text);
        // Returning true marks the long click as consumed, so Android does not also perform a
        // normal click when the finger is lifted.
        return true;
    }
}
