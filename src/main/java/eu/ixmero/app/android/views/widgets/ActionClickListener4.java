/*
 * Opens the widget's trend selection dialog on a click, ignoring which view was clicked; the
 * private constructor means instances come only from the static factory.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

final class ActionClickListener4 implements android.view.View.OnClickListener {

    private final TrendsChartWidget widget;

    private ActionClickListener4(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static android.view.View.OnClickListener create(TrendsChartWidget widget) {
        return new ActionClickListener4(widget);
    }

    @Override
    public final void onClick(View v) {
        this.widget.showTrendSelectionDialog();
    }
}
