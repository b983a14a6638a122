package eu.ixmero.app.android.views.widgets;

/**
 * Places the chart's description in the corner of the viewport (positionDescription), run after
 * every layout of the chart.
 */
final class ActionsRunnable2 implements Runnable {

    private final TrendsChartWidget widget;

    private ActionsRunnable2(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static Runnable create(TrendsChartWidget widget) {
        return new ActionsRunnable2(widget);
    }

    @Override
    public final void run() {
        this.widget.positionDescription();
    }
}
