/*
 * Stores translations per key and language and resolves text for a requested language. It tries
 * that language first, then the fallback language, then returns the key itself. format fills
 * placeholders written as [[name]] in a stored text. Changes made through enable, putTranslation
 * and removeTranslation call notifyListeners, which informs listeners at once or, when a timer is
 * set, in a batched run 100 ms later. A separate static Translator hook serves the static
 * translate method.
 */
package eu.ixmero.translation;

import eu.ixmero.generic.LruCache;
import eu.ixmero.util.AppLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

public final class TranslationManager implements Serializable {

    /**
     * Maps each source key to its texts per language; a key counts as known only while it has an
     * entry here.
     */
    public LruCache<String, Map<Language, String>> translations;

    public Language fallback;

    public Set<Language> enabled;

    /**
     * Transient, so timer and listeners are null after deserialization and must be set again;
     * listeners must be non-null before any change is notified.
     */
    public transient Timer timer;

    public transient Set<TranslationListener> listeners;

    private transient boolean scheduled;

    /**
     * Set when a change arrives while a delayed run is pending or running, so that one more run
     * follows.
     */
    private transient boolean rescheduleRequested;

    public final boolean isEnabled(Language language) {
        return enabled.contains(language);
    }

    public final synchronized void enable(Language language) {
        if (language != null) {
            enabled.add(language);
            notifyListeners();
        }
    }

    private synchronized Language getFallback() {
        if (fallback != null) {
            return fallback;
        } else {
            return Language.SOURCE;
        }
    }

    private static Translator translator;

    public static void setTranslator(Translator translator) {
        TranslationManager.translator = translator;
    }

    /**
     * Delegates to the static translator when one is set; otherwise the key comes back unchanged
     * and args are ignored.
     */
    public static String translate(String key, String... args) {
        Translator translator = TranslationManager.translator;
        if (translator != null) {
            return translator.translate(key, args);
        } else {
            return key;
        }
    }

    private synchronized String lookup(String key, Language language, String... args) {

        if (key == null || language == null) {
            return null;
        }

        Map<Language, String> langs = translations.get(key);

        if (langs == null) {
            return null;
        }

        // SOURCE yields the key itself, but only for keys that have an entry in translations.
        if (language == Language.SOURCE) {
            return key;
        }

        // A missing language gives null from the map, and format passes null through, so
        // translateFor moves on to the fallback.
        return format(langs.get(language), args);

    }

    /**
     * One argument replaces the first [[...]] found, and every copy of that exact text; if no
     * placeholder exists it is appended after a space, so ("Total", "5") gives "Total 5". An even
     * count is read as name/value pairs, so ("[[a]] of [[b]]", "a", "1", "b", "2") gives "1 of 2".
     * An odd count above one is logged and the format is returned as is; null or empty args also
     * leave it unchanged.
     */
    public static String format(String format, String... args) {

        if (format != null && args != null) {

            // single argument variable
            if (args.length == 1) {

                Matcher matcher = Pattern.compile("(\\[\\[.+?]])").matcher(format);

                // groupCount is always 1 for this pattern, so the outcome depends on find.
                if (matcher.find() && matcher.groupCount() == 1) {
                    return format.replace(matcher.group(1), args[0]);
                } else {
                    return format + " " + args[0];
                }

            }

            // multiple argument variables

            if (args.length % 2 == 0) {

                Map<String, String> variables = new HashMap<>();

                for (int i = 0; i + 1 < args.length; i += 2) {
                    // A repeated name keeps its last value.
                    variables.put(args[i], args[i + 1]);
                }


                for (String key : variables.keySet()) {
                    format = format.replace("[[" + key + "]]", variables.get(key));
                }

                return format;

            } else {
                AppLog.warn("Bad translation call: " + format + " " + Arrays.toString(args));
            }

        }

        return format;
    }

    public final synchronized String translateFor(String key, Language language, String... args) {
        String translation = lookup(key, language, args);
        if (translation != null) {
            return translation;
        }
        // The fallback text is looked up without args, so its placeholders stay unfilled.
        translation = lookup(key, getFallback());
        if (translation != null) {
            return translation;
        }

        // Neither language has a text, so the key itself is the result.
        return key;
    }

    public final synchronized void putTranslation(String key, String value, Language targetLanguage) {

        if (key == null || targetLanguage == null) {
            return;
        }

        // A null or empty value deletes the entry instead of storing it.
        if (value == null || value.isEmpty()) {
            removeTranslation(key, targetLanguage);
            return;
        }

        Map<Language, String> langs = translations.get(key);

        if (langs == null) {
            langs = new HashMap<>();
            translations.put(key, langs);
        }

        // Listeners are notified even when the stored value did not change.
        langs.put(targetLanguage, value);

        notifyListeners();

    }

    private synchronized void removeTranslation(String key, Language targetLanguage) {
        Map<Language, String> langs = translations.get(key);

        if (langs != null) {
            // Notifies only if a text was actually removed.
            if (langs.remove(targetLanguage) != null) {
                notifyListeners();
            }
        }
    }

    public final synchronized boolean hasTranslation(String key, Language language) {
        // For SOURCE this is true whenever the key has an entry in translations.
        return lookup(key, language) != null;
    }

    // Without a timer listeners are notified at once; with one, changes are batched into a delayed run.
    private void notifyListeners() {
        // Callers are synchronized methods, so immediate listeners run while this manager's lock
        // is held.
        if (timer == null) {
            for (TranslationListener listener : listeners) {
                listener.onChanged();
            }
        } else {
            synchronized (timer) {
                if (!scheduled) {
                    scheduled = true;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cleared first, so changes arriving within the 100 ms delay are
                            // merged into this run, while changes made during the run cause
                            // exactly one more.
                            rescheduleRequested = false;
                            try {
                                for (TranslationListener listener : listeners) {
                                    listener.onChanged();
                                }
                            } catch (Exception e) {
                                // A listener exception is logged, the remaining listeners are
                                // skipped, and scheduled is still reset in finally.
                                AppLog.log(Level.WARN, e);
                            } finally {
                                synchronized (timer) {
                                    // Done under the timer lock, so a racing change either sees
                                    // scheduled as true and sets the flag, or finds it false and
                                    // schedules a fresh run itself.
                                    scheduled = false;
                                    if (rescheduleRequested) {
                                        notifyListeners();
                                    }
                                }
                            }
                        }
                    }, 100);
                } else {
                    rescheduleRequested = true;
                }
            }
        }
    }

    public interface TranslationListener {
        void onChanged();
    }

    public interface Translator {
        String translate(String key, String... args);
    }

}
