/*
 * Handles a single-choice list selection by passing only the chosen position to the widget's
 * applyInterval and returning its boolean result to the dialog.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class ItemLongClickCallback implements MaterialDialog.ListCallbackSingleChoice {

    private final TrendsChartWidget widget;

    ItemLongClickCallback(TrendsChartWidget widget) {
        this.widget = widget;
    }

    @Override
    public final boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
        return this.widget.applyInterval(position);
    }
}
