package eu.ixmero.app.android.views.widgets;

/**
 * Runs TrendsChartWidget.runPendingActions for the widget it was created with.
 */
final class ActionsRunnable implements Runnable {

    private final TrendsChartWidget widget;

    private ActionsRunnable(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static Runnable create(TrendsChartWidget widget) {
        return new ActionsRunnable(widget);
    }

    @Override
    public final void run() {
        TrendsChartWidget.runPendingActions(this.widget);
    }
}
