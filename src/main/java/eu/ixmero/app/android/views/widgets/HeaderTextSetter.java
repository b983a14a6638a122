/*
 * Sets a header's text on whichever thread runs it, usually the UI thread through
 * HeaderTextUpdater. The text is the item's translated name, followed by the play icon when a
 * secondary device was given.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.device.AbstractDevice;

final class HeaderTextSetter implements Runnable {

    private final HeaderWidgetView header;
    private final AbstractDevice item;
    private final AbstractDevice secondary;

    private HeaderTextSetter(HeaderWidgetView header, AbstractDevice item, AbstractDevice secondary) {
        this.header = header;
        this.item = item;
        this.secondary = secondary;
    }

    public static Runnable createTextSetter(HeaderWidgetView view, AbstractDevice item, AbstractDevice secondary) {
        return new HeaderTextSetter(view, item, secondary);
    }

    @Override
    public void run() {
        HeaderWidgetView header = this.header;
        AbstractDevice item = this.item;
        AbstractDevice secondary = this.secondary;

        // The secondary device only switches the icon on; its own name is never shown. A name
        // translated to Kitchen with a secondary gives Kitchen, a space and the icon.
        header.setText(LanguageManager.translate2(item.getName()) + (secondary == null ? "" : " " + ViewUtils.playIcon));
    }
}
