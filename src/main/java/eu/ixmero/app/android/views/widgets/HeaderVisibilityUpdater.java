/*
 * Keeps a header shown only while its item is active. Each refresh reads isActive and queues a
 * HeaderVisibilitySetter with the matching visibility.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.Refreshable;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

final class HeaderVisibilityUpdater implements Refreshable {

    private final AbstractDevice item;
    private final HeaderWidgetView header;

    private HeaderVisibilityUpdater(AbstractDevice item, HeaderWidgetView header) {
        this.item = item;
        this.header = header;
    }

    public static Refreshable createVisibilityUpdater(AbstractDevice visibilityItem, HeaderWidgetView view) {
        return new HeaderVisibilityUpdater(visibilityItem, view);
    }

    @Override
    public void refresh() {
        AbstractDevice item = this.item;
        HeaderWidgetView header = this.header;

        // An exception from the state check or the queueing is logged as a warning and dropped
        // instead of reaching the caller of refresh.
        try {
            // GONE rather than INVISIBLE, so an inactive header also gives up its layout space.
            UiThread.enqueue(HeaderVisibilitySetter.createVisibilitySetter(header, item.isActive() ? View.VISIBLE : View.GONE));
        } catch (Exception e) {
            AppLog.log(Level.WARN, e);
        }
    }
}
