/*
 * Formats an RGB int as a hex color string and splits it into three scaled float components.
 */
package eu.ixmero.util;

/**
 * Provides basic color functions
 */
public final class ColorUtil {
    /**
     * The mask drops the top byte, so 0xFF102030 gives "#102030".
     */
    public static String toHexString(int rgb) {
        return String.format("#%06X", 0xFFFFFF & rgb);
    }

    public static float[] toHsv(int rgb) {
        return new float[] {
            (rgb >>> 16) / 255f * 360f, ((rgb >>> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f
        };
    }
}
