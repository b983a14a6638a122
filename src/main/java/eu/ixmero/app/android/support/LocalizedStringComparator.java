/*
 * Orders configuration keys by their localized description, ignoring case, and breaks ties by the
 * raw key. It holds no state, so one shared instance serves all sorts.
 */
package eu.ixmero.app.android.support;

import org.apache.commons.lang3.builder.CompareToBuilder;

import java.util.Comparator;
import java.util.Locale;

final class LocalizedStringComparator implements Comparator<String> {
    private static final LocalizedStringComparator INSTANCE = new LocalizedStringComparator();

    private LocalizedStringComparator() {
    }

    public static Comparator<String> getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(String o1, String o2) {
        String localized1 = ConfigUtils.getConfigDescription(o1);
        // A key with no description is treated as having an empty one, so it sorts before every
        // key that has a non-empty description.
        if (localized1 == null) {
            localized1 = "";
        }

        String localized2 = ConfigUtils.getConfigDescription(o2);
        if (localized2 == null) {
            localized2 = "";
        }

        // Order by description first, then by the raw key
        return new CompareToBuilder()
                .append(localized1.toLowerCase(Locale.US), localized2.toLowerCase(Locale.US), null)
                .append(o1, o2, null)
                .toComparison();
    }
}
