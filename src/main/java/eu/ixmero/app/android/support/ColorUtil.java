package eu.ixmero.app.android.support;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Colour helpers for views: alpha, tint filters and colour-matrix adjustments.
 */
public final class ColorUtil {

    /**
     * @param alpha 0 for transparent, 1 for the colour's own alpha
     */
    public static int withAlpha(int color, float alpha) {
        return (color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * alpha) << 24);
    }

    /**
     * Paints every opaque pixel in the given colour, keeping the pixel's alpha.
     */
    public static ColorFilter toColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Adds the value (-255 to 255) to each colour channel.
     */
    public static void setBrightness(ColorMatrix matrix, float value) {
        matrix.postConcat(new ColorMatrix(new float[] {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0}));
    }

    /**
     * @param value -100 for grey, 0 for no change, above 0 for stronger colours
     */
    public static void setSaturation(ColorMatrix matrix, float value) {
        final ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(1 + value / 100f);
        matrix.postConcat(saturation);
    }
}
