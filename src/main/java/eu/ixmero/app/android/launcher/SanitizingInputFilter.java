package eu.ixmero.app.android.launcher;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter implementation that delegates filtering to the hub setting screen.
 */
final class SanitizingInputFilter implements InputFilter {
    /** The shared filter instance. */
    private static final SanitizingInputFilter INSTANCE = new SanitizingInputFilter();

    /** Creates the filter. */
    private SanitizingInputFilter() {
    }

    /** Returns the shared filter instance. */
    public static InputFilter getInstance() {
        // One instance is shared because the filter holds no state of its own.
        return INSTANCE;
    }

    @Override public final CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        // The return value follows InputFilter: null keeps the typed text, and anything else
        // replaces the source range.
        return HubSettingScreen.filterHubId(source, start, end, dest, dstart, dend);
    }
}
