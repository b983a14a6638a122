/*
 * Refreshes a header's text whenever the watched device changes, by posting a new HeaderTextSetter
 * so that the view is only changed on the UI thread.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.Refreshable;

final class HeaderTextUpdater implements Refreshable {

    private final AbstractDevice primary;
    private final AbstractDevice secondary;
    private final HeaderWidgetView header;

    private HeaderTextUpdater(HeaderWidgetView header, AbstractDevice primary, AbstractDevice secondary) {
        this.header = header;
        this.primary = primary;
        this.secondary = secondary;
    }

    public static Refreshable createTextUpdater(HeaderWidgetView header, AbstractDevice primary, AbstractDevice secondary) {
        return new HeaderTextUpdater(header, primary, secondary);
    }

    @Override
    public void refresh() {
        // A new setter is built on each refresh, so the name is read when the setter runs rather
        // than when this updater was made.
        UiThread.runOnUiThread(HeaderTextSetter.createTextSetter(header, primary, secondary));
    }
}
