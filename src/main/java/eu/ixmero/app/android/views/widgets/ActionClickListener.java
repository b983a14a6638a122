package eu.ixmero.app.android.views.widgets;

import android.view.View;

/**
 * A click zooms the widget's chart in. The clicked view is ignored.
 */
final class ActionClickListener implements android.view.View.OnClickListener {

    private final TrendsChartWidget widget;

    private ActionClickListener(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static android.view.View.OnClickListener create(TrendsChartWidget widget) {
        return new ActionClickListener(widget);
    }

    @Override
    public final void onClick(View v) {
        this.widget.chart.zoomIn();
    }
}
