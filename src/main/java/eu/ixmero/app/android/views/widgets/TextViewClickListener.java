/*
 * Click listener that forwards a click to DialogWidgetView$1.access$3300 along with the owner and
 * text view captured at creation. The clicked view argument is not used.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;
import android.widget.TextView;

final class TextViewClickListener implements View.OnClickListener {
    private final DialogWidgetView$1 owner;
    private final TextView textView;

    private TextViewClickListener(DialogWidgetView$1 owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    /**
     * This is the only way to build one, since the constructor is private. Each call returns a new
     * instance holding its own pair.
     */
    public static View.OnClickListener create(DialogWidgetView$1 owner, TextView textView) {
        return new TextViewClickListener(owner, textView);
    }

    @Override
    public final void onClick(View v) {
        DialogWidgetView$1.access$3300(this.owner, this.textView);
    }
}
