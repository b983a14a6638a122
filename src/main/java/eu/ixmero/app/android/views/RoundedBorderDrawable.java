/*
 * A white rounded-rectangle drawable with a stroked border. Width and color are kept in fields
 * because setStroke needs both, so changing one reapplies the other's current value.
 */
package eu.ixmero.app.android.views;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public final class RoundedBorderDrawable extends GradientDrawable
{
    private int borderWidth = 8;
    private int borderColor = Color.BLACK;

    public RoundedBorderDrawable() {
        super();
        setColor(Color.WHITE);
        setStroke(borderWidth, borderColor);
        // The radius and the default border width of 8 are raw pixels and are not scaled for
        // density.
        setCornerRadius(8);
    }

    public final void setBorderColor(int color) {
        borderColor = color;
        setStroke(borderWidth, borderColor);
    }

    public final void setBorderWidth(int width) {
        this.borderWidth = width;
        setStroke(borderWidth, borderColor);
    }
}
