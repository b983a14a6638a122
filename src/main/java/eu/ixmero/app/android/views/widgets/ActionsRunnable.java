package eu.ixmero.app.android.views.widgets;

/**
 * Redraws the widget's chart from the stored trend items (notifyChanged), once every shown trend
 * has answered its sync.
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
        this.widget.notifyChanged();
    }
}
