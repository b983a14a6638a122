/*
 * Ignores the value it receives and reports a finished load to the widget's static handler,
 * passing along the atomic counter given at construction, which can be updated safely from several
 * threads.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.functional.Consumer;

import java.util.concurrent.atomic.AtomicInteger;

final class CounterConsumer implements Consumer {

    private final TrendsChartWidget widget;
    private final AtomicInteger counter;

    CounterConsumer(TrendsChartWidget widget, AtomicInteger counter) {
        this.widget = widget;
        this.counter = counter;
    }

    @Override
    public final void accept(Object value) {
        TrendsChartWidget.onLoadFinished(this.widget, this.counter);
    }
}
