package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.device.Refreshable;
import eu.ixmero.util.AppLog;
import eu.ixmero.widget.InfoWidget;

import org.apache.log4j.Level;

/**
 * On every refresh, re-reads the widget's active flag and queues VISIBLE or GONE for the view on
 * the UI thread.
 */
final class VisibilityListener implements Refreshable {

    private final InfoWidget info;
    private final View view;

    VisibilityListener(InfoWidget info, View view) {
        this.info = info;
        this.view = view;
    }

    @Override
    public void refresh() {
        InfoWidget info = this.info;
        View view = this.view;

        // Failures are logged as warnings, not thrown back to whoever triggered the refresh.
        try {
            UiThread.enqueue(ViewVisibilitySetter.createVisibilitySetter(view, info.isActive() ? View.VISIBLE : View.GONE));
        } catch (Exception e) {
            AppLog.log(Level.WARN, e);
        }
    }
}
