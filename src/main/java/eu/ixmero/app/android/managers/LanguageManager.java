/*
 * Chooses the app (primary) and config (secondary) languages and publishes them in GlobalContext,
 * wraps Android contexts in the primary locale, and translates text keys with the secondary
 * language. applyLocale runs init first, so every other method here reads the language fields it
 * sets. init also registers an instance as the TranslationManager translator and fills
 * languageNames from string resources. translate2, isTranslated and addTranslationWithSuffix go
 * through the theme store's TranslationManager and do nothing, or report false, while
 * GlobalContext.themeStore is null. Per-config languages are stored in shared preferences under
 * "language-" plus the config id.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.translation.Language;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Manager to store and persist app language.
 */
public final class LanguageManager implements TranslationManager.Translator {

    /**
     * Resource ids of the language names shown in the UI. getLanguageName indexes the resolved
     * names by Language ordinal, so this order must line up with the Language constants. Index 0
     * is also what a null language returns.
     */
    public static final int[] languageStringIds = new int[]{
            R.string.language_auto,
            R.string.language_hr,
            R.string.language_cs,
            R.string.language_da,
            R.string.language_nl,
            R.string.language_en,
            R.string.language_et,
            R.string.language_fi,
            R.string.language_fr,
            R.string.language_de,
            R.string.language_hu,
            R.string.language_it,
            R.string.language_li,
            R.string.language_no,
            R.string.language_pl,
            R.string.language_ru,
            R.string.language_sr,
            R.string.language_sk,
            R.string.language_sl,
            R.string.language_es,
            R.string.language_sv,
            R.string.language_ua
    };

    /**
     * Filled from languageStringIds the first time init succeeds and then reused, so names stay in
     * the locale that was active on that first fill.
     */
    public static String[] languageNames;

    /**
     * Synchronized because it writes shared static state in GlobalContext and languageNames.
     */
    private static synchronized void init(final Context context) {
        try {
            final Locale systemLocale = Resources.getSystem().getConfiguration().locale;
            final String appLanguage = ConfigUtils.getLanguage();
            AppLog.info("System language " + systemLocale.getLanguage().toLowerCase(Locale.US) + ", " +
                    "app language " + (appLanguage == null ? "not set" : appLanguage));

            // No saved app language means the device language is used, for example "de" from a
            // German system locale. Any result not in CustomerConfig's language list falls back to
            // EN.
            if (appLanguage == null) {
                GlobalContext.primaryApiClient =
                        Language.fromLocale(systemLocale.getLanguage().toLowerCase(Locale.US));
                if(!isSupported(GlobalContext.primaryApiClient)) {
                    GlobalContext.primaryApiClient = Language.EN;
                }
            } else {
                GlobalContext.primaryApiClient = Language.fromLocale(appLanguage);
                if(!isSupported(GlobalContext.primaryApiClient)) {
                    GlobalContext.primaryApiClient = Language.EN;
                }
            }
            AppLog.info("App language " + GlobalContext.primaryApiClient);

            final Locale systemLocaleLang = Resources.getSystem().getConfiguration().locale;
            final String configId = GlobalContext.configId;
            String configLang = null;
            // The config language can only be read once a config is selected and preferences
            // exist. Otherwise it stays null and the system language is used.
            if (configId != null && ConfigUtils.prefs != null) {
                configLang = ConfigUtils.prefs.getString("language-" + configId, null);
            }
            AppLog.info("System language " + systemLocaleLang.getLanguage().toLowerCase(Locale.US) + ", " +
                    "config language " + (configLang == null ? "not set" : configLang));

            if (configLang == null) {
                GlobalContext.secondaryApiClient =
                        Language.fromLocale(systemLocaleLang.getLanguage().toLowerCase(Locale.US));
                // Unlike the app language, the config language is checked against what the theme
                // store translation can serve. With no theme store, isTranslated is false, so this
                // always becomes EN.
                if(!isTranslated(GlobalContext.secondaryApiClient)) {
                    GlobalContext.secondaryApiClient = Language.EN;
                }
            } else {
                GlobalContext.secondaryApiClient = Language.fromLocale(configLang);
                if(!isTranslated(GlobalContext.secondaryApiClient)) {
                    GlobalContext.secondaryApiClient = Language.EN;
                }
            }
            AppLog.info("Config language " + GlobalContext.secondaryApiClient);
            // A new translator is registered on every init, so TranslationManager calls end up in
            // translate2.
            TranslationManager.setTranslator(new LanguageManager());
            if (languageNames == null) {
                languageNames = new String[languageStringIds.length];
                for (int i = 0; i < languageStringIds.length; i++) {
                    languageNames[i] = context.getString(languageStringIds[i]);
                }
            }
        } catch (final Exception e) {
            AppLog.warn("App and config language en_US (exception)", e);
            GlobalContext.primaryApiClient = Language.EN;
            GlobalContext.secondaryApiClient = Language.EN;
        }
    }

    /**
     * Apply locale to given context.
     *
     * @param context context to apply locale to
     * @return context with selected locale
     */
    public static Context applyLocale(final Context context) {
        // Intended for wrapping base contexts. Because it runs init first, calling it also
        // refreshes both languages from the preferences.
        try {
            init(context);
            final Locale locale = LocaleUtils.toLocale(GlobalContext.primaryApiClient.locale);
            // Locale tags that LocaleUtils cannot turn into a Locale fall through to en_US below.
            if (locale != null) {
                if(!LocaleUtils.isAvailableLocale(locale)) {
                    AppLog.warn("Locale " + locale + " not available in system, "
                            + "using anyway but system strings might be in default locale");
                }
                return wrapContext(context, locale);
            }
            // locale could not be parsed, fall back to en_US
            AppLog.warn("Locale " + GlobalContext.primaryApiClient.locale + " not parsed, using en_US");
            return wrapContext(context, Locale.US);
        } catch (final Exception e) {
            // On failure the caller gets the unchanged context, so the UI keeps the system locale
            // rather than crashing.
            AppLog.error("Failed to apply locale to context", e);
            return context;
        }
    }

    @Override
    public String translate(String key, String... keyParts) {
        return translate2(key, keyParts);
    }

    /**
     * Translates given text key for config language.
     *
     * @param key constant text
     * @param keyParts constant key parts
     * @return translated text in current config language
     */
    @Deprecated
    public static String translate2(String key, final String... keyParts) {
        // Keys are translated for the config language (secondaryApiClient), not the app language.
        // Without a theme store the key is returned as is, after the character substitution below.
        if (GlobalContext.themeStore != null) {
            key = GlobalContext.themeStore.translation.translateFor(key, GlobalContext.secondaryApiClient, keyParts);
        }
        if (key == null) {
            return null;
        }
        // '~' becomes a non-breaking space, '|' a zero-width space
        return key.replaceAll("~", "\u00A0").replaceAll("\\|", "\u200B");
    }

    /**
     * The millis are normalized into larger clock units before printing. For example, 90,000 ms
     * gives 1 minute 30 seconds, printed as wide text in the app language's locale.
     */
    public static String formatDuration(long millis) {
        net.time4j.Duration<net.time4j.ClockUnit> normalizedPeriod =
                net.time4j.Duration.of(millis, net.time4j.ClockUnit.MILLIS).with(net.time4j.Duration.STD_CLOCK_PERIOD);
        net.time4j.PrettyTime periodFormat =
                net.time4j.PrettyTime.of(LocaleUtils.toLocale(GlobalContext.primaryApiClient.locale));
        return periodFormat.print(normalizedPeriod, net.time4j.format.TextWidth.WIDE);
    }

    public static boolean isTranslated(Language language) {
        // Requires a theme store, so it is false before one is loaded.
        return GlobalContext.themeStore != null && GlobalContext.themeStore.translation.isEnabled(language);
    }

    public static boolean isSupported(Language language) {
       return CustomerConfig.getLanguages().contains(language);
    }

    /**
     * Reads the stored app language. When nothing is stored, the result depends on
     * Language.fromLocale(null), which init reads as "use the system language".
     */
    public static Language getSavedLanguage() {
        return Language.fromLocale(ConfigUtils.getLanguage());
    }

    public static Language getAppLanguage() {
        return GlobalContext.primaryApiClient;
    }

    /**
     * Passing null clears the stored language, which makes the next init follow the system
     * language again.
     */
    public static void setSavedLanguage(Language language) {
        ConfigUtils.setLanguage(language != null ? language.locale : null);
    }

    public static String getLanguageName(Language language) {
        if (language != null) {
            return languageNames[language.ordinal()];
        }
        // return auto language name
        return languageNames[0];
    }

    public static void addTranslation(Context context, String key, int textResId) {
        addTranslationWithSuffix(context, key, textResId, null, null);
    }

    public static void addTranslationWithSuffix(Context context, String key, int textResId,
                                                String keySuffix, String textSuffix) {
        if (GlobalContext.themeStore == null) {
            return;
        }

        TranslationManager translationManager = GlobalContext.themeStore.translation;

        // Without an explicit key, the key is the resource's en_US text plus textSuffix. For
        // example, "Heating" with suffix " 2" gives the key "Heating 2".
        if (key == null) {
            key = getTextForLocale(Locale.US, textResId, context);
            if (textSuffix != null) {
                key += textSuffix;
            }
        }

        // Existing translations for the config language are never overwritten.
        if (translationManager.hasTranslation(key, GlobalContext.secondaryApiClient)) {
            return;
        }

        // The text comes from the config language's resources if the customer supports that
        // language, otherwise from the app language's resources. With German as a supported config
        // language, "Heating 2" would be stored as the German resource text plus " 2".
        String text = getTextForLocale(LocaleUtils.toLocale(isSupported(GlobalContext.secondaryApiClient) ?
                GlobalContext.secondaryApiClient.locale : GlobalContext.primaryApiClient.locale),
                textResId, context);
        if (textSuffix != null) {
            text += textSuffix;
        }

        translationManager.putTranslation(key, text, GlobalContext.secondaryApiClient);
    }

    private static String getTextForLocale(Locale locale, int textResId, Context context) {
        String text;
        // From API 17 on, a separate configuration context is built, so the context's own
        // resources are left untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocales(new LocaleList(locale));
            text = context.createConfigurationContext(configuration).
                    getText(textResId).toString();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            text = context.createConfigurationContext(configuration).
                    getText(textResId).toString();
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Older APIs can only switch locale on the shared Resources. The old locale is
            // restored right after reading so other users of these resources see no change.
            Locale oldLocale = configuration.locale;
            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
            text = resources.getString(textResId);
            configuration.locale = oldLocale;
            resources.updateConfiguration(configuration, null);
        }
        return text;
    }

    /**
     * On API 24+ the locale also becomes the process-wide default LocaleList. Below API 17, the
     * context's own resources are updated in place.
     */
    private static Context wrapContext(Context context, Locale locale) {
        Context ctx = context;
        final Resources res = ctx.getResources();
        final Configuration configuration = res.getConfiguration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            final LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            ctx = ctx.createConfigurationContext(configuration);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            ctx = ctx.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        // The result is wrapped in a ContextWrapper so callers always get a context distinct from
        // the one passed in.
        return new ContextWrapper(ctx);
    }

    public static void saveConfigLanguage(Language language) {
        String languageTag = language != null ? language.locale : null;

        if (GlobalContext.configId != null && ConfigUtils.prefs != null) {
            // A null or empty tag removes the entry, so the next init derives the config language
            // from the system again. commit writes synchronously.
            if (languageTag != null && !languageTag.isEmpty()) {
                ConfigUtils.prefs.edit().putString("language-" + GlobalContext.configId, languageTag).commit();
            } else {
                ConfigUtils.prefs.edit().remove("language-" + GlobalContext.configId).commit();
            }
        }
    }
}
