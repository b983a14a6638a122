package com.appeaser.sublimepickerlibrary.utilities;

/**
 * Stand-in for the sublime picker's theme helper (the picker library is not served): keeps the
 * colors and the button labels that the picker stand-in draws with.
 */
public final class SUtils {
    public static int colorTextSecondary, colorAccent, colorHeaderBackground, colorHeaderText, colorButtonText,
            colorTextPrimary;
    public static int okLabel = android.R.string.ok, cancelLabel = android.R.string.cancel;

    private SUtils() {
    }

    public static void setColors(int textSecondary, int accent, int accentPressed, int accentSelected, int headerBackground,
            int headerText, int buttonText, int selector, int textDisabled, int textPrimary, int textHint, int ok,
            int cancel) {
        colorTextSecondary = textSecondary;
        colorAccent = accent;
        colorHeaderBackground = headerBackground;
        colorHeaderText = headerText;
        colorButtonText = buttonText;
        colorTextPrimary = textPrimary;
        okLabel = ok;
        cancelLabel = cancel;
    }
}
