package eu.ixmero.app.android.settings;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.translation.Language;

import org.apache.commons.collections4.Predicate;

/**
 * Predicate applied to the language list of the language setting
 */
final class LanguageFilter implements Predicate {

    /**
     * One shared instance is enough because the class has no state.
     */
    private static final LanguageFilter INSTANCE = new LanguageFilter();

    private LanguageFilter() {
        // Limit the visibility of the constructor
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps only languages that LanguageManager reports as translated. The argument must be a
     * Language, or the cast throws ClassCastException.
     */
    @Override
    public boolean evaluate(Object object) {
        return LanguageManager.isTranslated((Language) object);
    }
}
