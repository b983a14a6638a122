/*
 * Settings of an image widget: an image id, a state device uid, layout flags and an alignment.
 */
package eu.ixmero.info.widgetinfo;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class ImageWidgetInfo extends WidgetInfo {

    public String image, stateDeviceUid;
    public boolean padding;
    public boolean applyIconTheme;

    public enum Align {LEFT, CENTER, RIGHT}

    private Align align;

    public final Align getAlign() {
        // An unset alignment is treated as CENTER.
        return align != null ? align : Align.CENTER;
    }


    protected ImageWidgetInfo() {
        super(null);
    }

    @Override
    public final Collection<String> getReferencedIds() {
        // Adds only the image id to the superclass ids; stateDeviceUid is not reported.
        final Set<String> res = new LinkedHashSet<>(super.getReferencedIds());
        res.add(image);
        return res;
    }
}
