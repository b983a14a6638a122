/*
 * PDF widget that only casts getInfo to PdfWidgetInfo. All other behaviour comes from InfoWidget.
 */
package eu.ixmero.widget;

import eu.ixmero.info.widgetinfo.PdfWidgetInfo;

public final class PdfWidget extends InfoWidget {
    public PdfWidget(PdfWidgetInfo info) {
        super(info);
    }

    @Override

    public PdfWidgetInfo getInfo() {
        return (PdfWidgetInfo) super.getInfo();
    }
}
