/*
 * Handles a multi-choice confirmation by passing the selected positions, together with the list
 * captured at creation, to the widget's applyTrendSelection; the texts are ignored and its result
 * is returned.
 */
package eu.ixmero.app.android.views.widgets;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class ListChoiceCallback implements MaterialDialog.ListCallbackMultiChoice {

    private final TrendsChartWidget widget;
    private final List items;

    ListChoiceCallback(TrendsChartWidget widget, List items) {
        this.widget = widget;
        this.items = items;
    }

    @Override
    public final boolean onSelection(MaterialDialog dialog, Integer[] positions, CharSequence[] texts) {
        return this.widget.applyTrendSelection(this.items, positions);
    }
}
