/*
 * Presets widget that only casts getInfo to PresetsWidgetInfo and relies on InfoWidget for
 * everything else.
 */
package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.PresetsWidgetInfo;

public final class PresetsWidget extends InfoWidget {
    public PresetsWidget(PresetsWidgetInfo info) {
        super(info);
    }

    @Override

    public PresetsWidgetInfo getInfo() {
        return (PresetsWidgetInfo) super.getInfo();
    }
}
