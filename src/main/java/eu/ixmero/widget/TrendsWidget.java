/*
 * Trends widget whose enabled state is read from the controller's trends manager. Any exception
 * from that lookup chain reaches the caller.
 */
package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.TrendsWidgetInfo;

public final class TrendsWidget extends ControllerWidget {
    public TrendsWidget(TrendsWidgetInfo info) {
        super(info);
    }

    public TrendsWidgetInfo getInfo() {
        return (TrendsWidgetInfo)super.getInfo();
    }

    @Override
    public boolean isEnabled() {
        return getController().specialDevices.trendsManager.isEnabled();
    }
}
