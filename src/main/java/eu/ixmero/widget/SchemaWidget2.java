/*
 * Schema widget built from SchemaWidgetInfo. It only casts getInfo and otherwise behaves as an
 * InfoWidget.
 */
package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.SchemaWidgetInfo;

public final class SchemaWidget2 extends InfoWidget {
    public SchemaWidget2(SchemaWidgetInfo info) {
        super(info);
    }

    @Override

    public SchemaWidgetInfo getInfo() {
        return (SchemaWidgetInfo) super.getInfo();
    }
}
