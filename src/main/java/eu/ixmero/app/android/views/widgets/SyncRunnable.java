/*
 * Runs the widget's sync when executed, so a sync can be scheduled as a task as well as started by
 * a click.
 */
package eu.ixmero.app.android.views.widgets;

final class SyncRunnable implements Runnable {

    private final TrendsChartWidget widget;

    private SyncRunnable(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static Runnable create(TrendsChartWidget widget) {
        return new SyncRunnable(widget);
    }

    @Override
    public final void run() {
        this.widget.sync();
    }
}
