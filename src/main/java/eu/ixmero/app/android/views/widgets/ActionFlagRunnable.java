/*
 * Captures a boolean at creation and, when run, passes it to the widget's refresh button update,
 * so the value is fixed when the runnable is built, not when it runs.
 */
package eu.ixmero.app.android.views.widgets;

final class ActionFlagRunnable implements Runnable {

    private final TrendsChartWidget widget;
    private final boolean flag;

    private ActionFlagRunnable(TrendsChartWidget widget, boolean flag) {
        this.widget = widget;
        this.flag = flag;
    }

    public static Runnable create(TrendsChartWidget widget, boolean flag) {
        return new ActionFlagRunnable(widget, flag);
    }

    @Override
    public final void run() {
        this.widget.updateRefreshButton(this.flag);
    }
}
