package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.PlaceholderWidgetInfo;

/**
 * Adds only the narrowed getInfo; a placeholder shows nothing.
 */
public final class PlaceholderWidget extends InfoWidget {
    public PlaceholderWidget(PlaceholderWidgetInfo info) {
        super(info);
    }

    @Override
    public PlaceholderWidgetInfo getInfo() {
        return (PlaceholderWidgetInfo) super.getInfo();
    }
}
