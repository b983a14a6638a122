package eu.ixmero.app.android.views.widgets;

import android.view.View;

/**
 * A click zooms the widget's chart out. The clicked view is ignored.
 */
final class ActionClickListener2 implements android.view.View.OnClickListener {

    private final TrendsChartWidget widget;

    private ActionClickListener2(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static android.view.View.OnClickListener create(TrendsChartWidget widget) {
        return new ActionClickListener2(widget);
    }

    @Override
    public final void onClick(View v) {
        this.widget.chart.zoomOut();
    }
}
