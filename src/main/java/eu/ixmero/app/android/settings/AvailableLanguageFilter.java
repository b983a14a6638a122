/*
 * Stateless predicate that keeps only the languages LanguageManager reports as supported;
 * LanguagePreference filters its language list with the shared instance.
 */
package eu.ixmero.app.android.settings;

import org.apache.commons.collections4.Predicate;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.translation.Language;

final class AvailableLanguageFilter implements Predicate {
    private static final AvailableLanguageFilter INSTANCE = new AvailableLanguageFilter();

    private AvailableLanguageFilter() {

    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(Object language) {
        // Any element that is not a Language throws ClassCastException.
        return LanguageManager.isSupported((Language) language);
    }
}
