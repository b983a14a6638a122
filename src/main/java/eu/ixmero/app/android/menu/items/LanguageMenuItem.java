/*
 * Menu entry for choosing the app language. onSelect filters a copy of Language.values through
 * AvailableConfigFilter and labels each remaining language with the name at its original position.
 * It then preselects the saved language and shows a single-choice dialog. onLanguageSelected
 * stores the chosen locale, or null for automatic, and restarts the app only if the choice
 * changed.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.translation.Language;
import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageMenuItem extends BaseMenuItem {
    public LanguageMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.language;
    }

    @Override
    public final boolean onSelect() {
        List<Language> languages = new ArrayList<>(Arrays.asList(Language.values));
        // The filter removes entries from the copy in place, so positions in languages can differ
        // from those in Language.values.
        org.apache.commons.collections4.CollectionUtils.filter(languages, AvailableConfigFilter.getInstance());
        List<String> labels = new ArrayList<>();
        for (Language language : languages) {
            // Labels are looked up by original index: if the language at original position 3
            // survives as position 1, its label is still languageNames[3].
            int index = Arrays.asList(Language.values).indexOf(language);
            labels.add(LanguageManager.languageNames[index]);
        }

        Language appliedLanguage = null;
        // A null or "auto" saved value, or one that cannot be parsed, leaves appliedLanguage null,
        // and row 0 is then preselected.
        String saved = ConfigUtils.getLanguage();
        if (saved != null) {
            try {
                if (!saved.equals("auto")) {
                    appliedLanguage = Language.fromString(saved);
                    if (appliedLanguage == null) {
                        AppLog.warn("Unrecognized language " + saved);
                    }
                }

            } catch (Exception e) {
                AppLog.warn("Unrecognized language " + saved, e);
            }
        }
        // Otherwise the preselected row is the applied language's position in the filtered list.
        int currentLanguage = appliedLanguage == null ? 0 : languages.indexOf(appliedLanguage);

        new AnalogDialog.AnalogDialogBuilder(context).title(R.string.language).items(labels.toArray(new String[labels.size()]))
                .itemsCallbackSingleChoice(currentLanguage, new LanguageSelectCallback(this, languages, currentLanguage))
                .positiveText(R.string.ok).neutralText(R.string.cancel).show();

        return true;
    }

    static boolean onLanguageSelected(LanguageMenuItem item, List<Language> languages, int currentLanguage, int which) {
        // the first entry resets the language to automatic
        if (which != 0 && which < languages.size()) {
            // Any other row within range stores that language's locale; a row beyond the list is
            // treated like row 0.
            ConfigUtils.setLanguage(languages.get(which).locale);
        } else {
            ConfigUtils.setLanguage(null);
        }
        // The setting is always written, but the restart happens only when a different row from
        // the preselected one was confirmed.
        if (which != currentLanguage) {
            AppRestarter.restartWithWaitDialog(item.context);
        }
        return true;
    }
}
