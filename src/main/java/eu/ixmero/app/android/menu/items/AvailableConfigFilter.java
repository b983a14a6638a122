/*
 * Stateless singleton predicate for Apache Commons Collections filtering that keeps only the
 * languages LanguageManager reports as supported.
 */
package eu.ixmero.app.android.menu.items;

import org.apache.commons.collections4.Predicate;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.translation.Language;

final class AvailableConfigFilter implements Predicate {

    private static final AvailableConfigFilter INSTANCE = new AvailableConfigFilter();

    private AvailableConfigFilter() {
        super();
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(final Object object) {
        // Elements must be Language instances; any other type throws ClassCastException from the
        // cast.
        return LanguageManager.isSupported((Language) object);
    }
}
