/*
 * Loads translations keyed by source text and then language, and checks lookup, fallback and
 * placeholders; it also checks how Language values are found from codes, names and locales.
 */
package eu.ixmero.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.ConfigLoader;

import org.junit.Test;

/** A config's translations and the languages they are kept under. */
public class TranslationTest {

    @Test
    public void configTranslationsFallBackToTheSourceText() {
        AppConfig config = (AppConfig) new ConfigLoader().fromString(("{'version':5,'translation':{"
                + "'translations':{'Living room':{'DE':'Wohnzimmer'},'Hello [[name]]':{'DE':'Hallo [[name]]'}},"
                + "'enabled':['DE']}}").replace('\'', '"'));
        TranslationManager translation = config.translation;

        assertTrue(translation.isEnabled(Language.DE));
        assertFalse(translation.isEnabled(Language.FR));
        assertEquals("Wohnzimmer", translation.translateFor("Living room", Language.DE));
        // FR has neither an entry nor a place in enabled, so the source text comes back unchanged.
        assertEquals("Living room", translation.translateFor("Living room", Language.FR));
        // The [[name]] placeholder in the translated text is filled with the extra argument.
        assertEquals("Hallo Eva", translation.translateFor("Hello [[name]]", Language.DE, "Eva"));
        // With no entry for the text, the source text is returned.
        assertEquals("Kitchen", translation.translateFor("Kitchen", Language.DE));

        // putTranslation adds an entry after loading, and lookups see it at once.
        translation.putTranslation("Kitchen", "Küche", Language.DE);
        assertTrue(translation.hasTranslation("Kitchen", Language.DE));
        assertEquals("Küche", translation.translateFor("Kitchen", Language.DE));
    }

    @Test
    public void languagesAreFoundByCodeNameAndLocale() {
        // SOURCE comes first among the 22 languages.
        assertEquals(22, Language.values.length);
        assertEquals(Language.SOURCE, Language.values[0]);
        assertEquals(Language.DE, Language.fromLocale("de"));
        // The Ukrainian locale code "uk" maps to UA.
        assertEquals(Language.UA, Language.fromLocale("uk"));
        assertEquals(Language.DE, Language.fromString("DE"));
        // "auto" maps to SOURCE.
        assertEquals(Language.SOURCE, Language.fromString("auto"));
        // parse keeps only the language part of "de_AT".
        assertEquals(Language.DE, Language.parse("de_AT"));
        assertNull(Language.fromLocale("xx"));
        // Unknown locales and a null argument give null rather than a default.
        assertNull(Language.parse(null));
        assertEquals("pl", Language.PL.locale);
    }
}
