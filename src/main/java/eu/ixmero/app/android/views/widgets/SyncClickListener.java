/*
 * Starts a sync of the widget on any click, ignoring the clicked view; the private constructor
 * means instances come only from the static factory.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

final class SyncClickListener implements android.view.View.OnClickListener {

    private final TrendsChartWidget widget;

    private SyncClickListener(TrendsChartWidget widget) {
        this.widget = widget;
    }

    public static android.view.View.OnClickListener create(TrendsChartWidget widget) {
        return new SyncClickListener(widget);
    }

    @Override
    public final void onClick(View v) {
        this.widget.sync();
    }
}
