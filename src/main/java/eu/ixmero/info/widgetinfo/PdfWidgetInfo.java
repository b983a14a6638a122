/*
 * Settings of a widget showing a PDF document given by its id.
 */
package eu.ixmero.info.widgetinfo;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PdfWidgetInfo extends WidgetInfo {

    public String pdf;

    @Override
    public final Collection<String> getReferencedIds() {
        final Set<String> res = new LinkedHashSet<>(super.getReferencedIds());
        // Adds the PDF id to the superclass ids; a null pdf adds null.
        res.add(pdf);
        return res;
    }

    protected PdfWidgetInfo() {
        super(null);
    }
}
