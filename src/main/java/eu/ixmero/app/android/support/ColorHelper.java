/*
 * Static color helpers built on HSL and HSV conversions. One shifts a color's lightness part of
 * the way toward black or white. The other picks a foreground color that stands out against a
 * background. It tries the preferred color first, then black, then white, and finally the
 * background's hue-rotated complement.
 */
package eu.ixmero.app.android.support;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class ColorHelper {

    /**
     * @param argb       base color
     * @param percentage -100 for 0% lightness, 0 for no adjustment, 100 for 100% lightness
     * @return ARGB32 color
     */
    public static Integer adjustLightness(Integer argb, Integer percentage) {
        if (argb == null || percentage == null) {
            return null;
        }
        float[] components = new float[3];
        ColorUtils.colorToHSL(argb, components);

        // The target lightness is 0 for a negative percentage and 1 otherwise. Zero counts as
        // non-negative, but its delta of 0 leaves the color unchanged.
        float value = percentage < 0 ? 0 : 1;
        float delta = Math.abs(percentage / 100f);

        float difference = value - components[2];

        // Lightness moves a fraction of the way to the target. For lightness 0.4 and percentage
        // 50: difference 1 - 0.4 = 0.6, new lightness 0.4 + 0.6 * 0.5 = 0.7. For -50: 0.4 + (0 -
        // 0.4) * 0.5 = 0.2.
        components[2] = components[2] + difference * delta;

        return ColorUtils.HSLToColor(components);
    }

    public static int pickContrastingColor(Integer background, Integer preferred, Integer otherPreferred1, Integer otherPreferred2) {
        // With no background, or a fully transparent one, there is nothing to measure contrast
        // against, so the preferred color, or black when none is given, is returned unchecked.
        if (background == null || background == Color.TRANSPARENT) {
            return preferred == null ? Color.BLACK : preferred;
        }

        if (preferred == null) {
            preferred = Color.BLACK;
        }

        // Minimum contrast the preferred color must reach against the background
        double constrastLowerBound;

        // A preferred color lighter than the background passes at 2.33, while a darker one must
        // reach 2.66.
        if (ColorUtils.calculateLuminance(preferred) > ColorUtils.calculateLuminance(background)) {
            constrastLowerBound = 2.33;
        } else {
            constrastLowerBound = 2.66;
        }

        if (ColorUtils.calculateContrast(preferred, background) >= constrastLowerBound) {
            return preferred;
        }

        // Black and white are first tried at the strict level of 7.0 and only then at 2.66. At
        // each level black is checked before white, so black wins when both qualify.
        double constrastBlackOverBackground = ColorUtils.calculateContrast(Color.BLACK, background);
        if (constrastBlackOverBackground >= 7.0) {
            return Color.BLACK;
        }

        double constrastWhiteOverBackground = ColorUtils.calculateContrast(Color.WHITE, background);
        if (constrastWhiteOverBackground >= 7.0) {
            return Color.WHITE;
        }

        double lowerContrastOk = 2.66;

        if (constrastBlackOverBackground >= lowerContrastOk) {
            return Color.BLACK;
        }

        if (constrastWhiteOverBackground >= lowerContrastOk) {
            return Color.WHITE;
        }

        // Reached only when neither black nor white reaches 2.66 against the background.
        return complementaryColor(background);
    }

    private static int complementaryColor(int color) {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
        // Rotates the hue by half a turn, wrapping at 360, so 300 becomes 120. Saturation and
        // value are kept.
        hsv[0] = (hsv[0] + 180) % 360;
        return Color.HSVToColor(hsv);
    }
}
