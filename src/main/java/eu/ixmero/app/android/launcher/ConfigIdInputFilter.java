/*
 * A single stateless instance is shared; ConfigIdScreen appends it to its field's filters, so
 * every edit, including setText, passes through filter.
 */
package eu.ixmero.app.android.launcher;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Locale;

/**
 * Upper-cases the input and inserts the dashes of the C-XXXX-XXXX-XXXX config id format while typing.
 */
final class ConfigIdInputFilter implements InputFilter
{
    private static final ConfigIdInputFilter INSTANCE;

    private ConfigIdInputFilter() {
    }

    public static InputFilter getInstance() {
        return ConfigIdInputFilter.INSTANCE;
    }

    @Override
    public final CharSequence filter(CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
        source = source.toString().toUpperCase(Locale.US);
        final int insertedLength = end - start;
        final int replacedLength = dend - dstart;
        // An empty source means a deletion, which is always let through.
        if (source.toString().isEmpty()) {
            return source;
        }
        // Pasting a full id into the prefilled field: with dest C- and source C-AB12, the source
        // becomes AB12, giving C-AB12 rather than C-C-AB12.
        if (insertedLength > 1 && source.toString().startsWith("C-") && dest.toString().equals("C-")) {
            source = source.toString().substring(2, source.length());
        }
        // Caps the field at 16 characters, the length of C-XXXX-XXXX-XXXX. With 15 characters
        // present and AB typed, remaining is 1 and only A is kept; on a full field remaining is 0
        // and the keystroke is dropped.
        if (dest.length() + insertedLength - replacedLength > 16) {
            final int remaining = 16 - (dest.length() - replacedLength);
            if (remaining >= 0 && remaining < source.length()) {
                source = source.toString().substring(0, remaining);
            }
        }
        // Single keystrokes get dashes. A typed into an empty field becomes C-A, 2 typed at
        // position 5 of C-AB1 becomes 2- for C-AB12-, A typed at position 1 after C becomes -A,
        // and a dash typed anywhere else is dropped.
        if (insertedLength == 1) {
            if (dstart == 0 && !source.toString().equals("C")) {
                return "C-" + source.toString();
            }
            if (dstart == 5 || dstart == 10) {
                return source.toString() + "-";
            }
            if (dstart == 1 || dstart == 6 || dstart == 11) {
                if (!"-".equals(source.toString())) {
                    return "-" + source.toString();
                }
            }
            else if (source.toString().equals("-")) {
                return "";
            }
        }
        return source;
    }

    static {
        INSTANCE = new ConfigIdInputFilter();
    }
}
