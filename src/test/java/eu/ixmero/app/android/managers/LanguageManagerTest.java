package eu.ixmero.app.android.managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.LocaleList;

import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.bundle.AppConfig;
import eu.ixmero.bundle.ConfigLoader;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.translation.Language;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The saved app language wraps each context in its locale, and the config's own language
 * translates the config's texts when the config has that language, else English is used.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
    private final Language app = GlobalContext.primaryApiClient, config = GlobalContext.secondaryApiClient;
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        LanguageManager.setSavedLanguage(null);
        GlobalContext.themeStore = null;
        GlobalContext.configId = null;
        GlobalContext.primaryApiClient = app;
        GlobalContext.secondaryApiClient = config;
        // the wrapped context sets the process's default locale too
        LocaleList.setDefault(new LocaleList(locale));
    }

    @Test
    public void appAndConfigLanguagesAreAppliedAsSaved() {
        ConfigUtils.prefs = null;   // kept in a static; this test's application gets a fresh one
        ConfigUtils.initPrefs(RuntimeEnvironment.getApplication());
        GlobalContext.themeStore = (AppConfig) new ConfigLoader().fromString(("{'version':5,'translation':{"
                + "'translations':{'Living room':{'DE':'Wohnzimmer'}},'enabled':['DE']}}").replace('\'', '"'));
        GlobalContext.configId = "aaaa00000001";

        LanguageManager.setSavedLanguage(Language.DE);
        LanguageManager.saveConfigLanguage(Language.DE);
        Context context = LanguageManager.applyLocale(RuntimeEnvironment.getApplication());
        assertEquals("de", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Language.DE, LanguageManager.getAppLanguage());
        assertEquals("Wohnzimmer", LanguageManager.translate2("Living room"));

        // a language the config doesn't have falls back to English, and the source text shows
        LanguageManager.saveConfigLanguage(Language.FR);
        LanguageManager.applyLocale(RuntimeEnvironment.getApplication());
        assertEquals(Language.EN, GlobalContext.secondaryApiClient);
        assertEquals("Living room", LanguageManager.translate2("Living room"));
    }
}
