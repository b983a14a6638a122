/*
 * Row for the configuration language, summarized with the name of the saved language. Tapping
 * builds the choice list: all languages that pass LanguageFilter, with SOURCE inserted first. Each
 * entry is named from LanguageManager.languageNames, and the saved language is preselected.
 * ThemeStoreListener then saves the chosen language, or clears it for the source entry. It
 * requests an app restart only when the choice differs from the preselected row, and refreshes
 * this row.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.translation.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LanguageSetting extends SettingsItem {

    public LanguageSetting(Context context) {
        super(context);
    }

    @Override
    public int getIconResource() {
        return R.raw.translate;
    }

    @Override
    public int getTitleResource() {
        return R.string.configuration_language;
    }

    @Override
    public String getSummary() {
        return LanguageManager.getLanguageName(Language.parse(ConfigUtils.getSelectedConfigLanguage()));
    }

    @Override
    public void onClick(View view) {
        // The list is copied into an ArrayList because the filter removes elements and add inserts
        // one, and neither works on the fixed-size list from Arrays.asList.
        List<Language> ls = new ArrayList<>(Arrays.asList(Language.values));
        org.apache.commons.collections4.CollectionUtils.filter(ls, LanguageFilter.getInstance());
        // SOURCE sits at index 0, which is the rule the listener relies on when it treats which ==
        // 0 as clearing the saved language.
        ls.add(0, Language.SOURCE);

        List<String> lns = new ArrayList<>();
        for (Language l : ls) {
            // Names are indexed by position in Language.values, not in the filtered list. For
            // example, a language at values position 5 shown as the dialog's second item takes
            // languageNames[5].
            int id = Arrays.asList(Language.values).indexOf(l);
            lns.add(LanguageManager.languageNames[id]);
        }

        Language selectedLanguage = Language.parse(ConfigUtils.getSelectedConfigLanguage());
        // Index 0, the source entry, is preselected when no language parses. A parsed language
        // that was filtered out gives -1 from indexOf.
        int index = 0;
        if (selectedLanguage != null) {
            index = ls.indexOf(selectedLanguage);
        }

        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.configuration_language)
                .items(lns.toArray(new String[lns.size()]))
                .itemsCallbackSingleChoice(index, new ThemeStoreListener(ls, index))
                .positiveText(R.string.ok)
                .neutralText(R.string.cancel)
                .show();
    }

    private class ThemeStoreListener implements MaterialDialog.ListCallbackSingleChoice {

        private final List<Language> languages;
        /**
         * The row that was preselected, used only to decide whether a restart is needed.
         */
        private final int initialIndex;

        public ThemeStoreListener(List<Language> languages, int initialIndex) {
            super();
            this.languages = languages;
            this.initialIndex = initialIndex;
        }

        @Override
        public boolean onSelection(MaterialDialog dialog, View columnView, int which, CharSequence name) {
            // Index 0 is the source language, which clears the saved choice
            if (which == 0 || which >= languages.size()) {
                LanguageManager.saveConfigLanguage(null);
            } else {
                LanguageManager.saveConfigLanguage(languages.get(which));
            }
            // A restart is requested only on a real change. For example, initial 2 and pick 2
            // saves and refreshes without a restart, while an initial index of -1 makes any pick
            // request one.
            if (which != initialIndex) {
                MainActivity.requestRestart(true);
            }
            refresh();
            return true;
        }
    }
}
