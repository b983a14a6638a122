package eu.ixmero.app.android.views.widgets;

/**
 * Runs TrendsChartWidget.runDeferredActions for the widget it was created with.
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
        TrendsChartWidget.runDeferredActions(this.widget);
    }
}
