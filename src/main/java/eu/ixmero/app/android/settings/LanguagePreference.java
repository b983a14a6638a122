/*
 * Shows the saved app language and lets the user pick another from the languages LanguageManager
 * supports. The choice list is Language.values filtered by AvailableLanguageFilter. Display names
 * are looked up by each language's index in Language.values. A pick saves the language and
 * requests an app restart when the choice changed.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.MainActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.translation.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LanguagePreference extends SettingsItem {
    public LanguagePreference(Context context) {
        super(context);
    }

    @Override
    public final String getSummary() {
        return LanguageManager.getLanguageName(LanguageManager.getSavedLanguage());
    }

    @Override
    public final void onClick(View view) {
        List<Language> list = new ArrayList<>(Arrays.asList(Language.values));
        org.apache.commons.collections4.CollectionUtils.filter(list, AvailableLanguageFilter.getInstance());
        List<String> llist = new ArrayList<>();
        for (Language l : list) {
            // languageNames is indexed like Language.values, not like the filtered list, so the
            // unfiltered position is needed.
            int idx = Arrays.asList(Language.values).indexOf(l);
            llist.add(LanguageManager.languageNames[idx]);
        }

        int currentlySelectedIndex = 0;
        Language language = LanguageManager.getSavedLanguage();
        if (language == null) {
            currentlySelectedIndex = 0;
        } else {
            // This is the position in the filtered list. A saved language that was filtered out
            // gives -1, so any pick then differs from it and requests a restart.
            currentlySelectedIndex = list.indexOf(language);
        }

        int finalCurrentlySelectedIndex = currentlySelectedIndex;
        new AnalogDialog.AnalogDialogBuilder(getContext())
                .title(R.string.application_language)
                .items((CharSequence[]) llist.toArray(new String[llist.size()]))
                .itemsCallbackSingleChoice(currentlySelectedIndex, (dialog, itemView, position, text) -> {
                    // The first entry, and any position past the list, clears the saved language
                    // to null; null is also the case that preselects index 0 above.
                    if ((position == 0) || (position >= list.size())) {
                        LanguageManager.setSavedLanguage(null);
                    } else {
                        LanguageManager.setSavedLanguage(list.get(position));
                    }

                    if (position != finalCurrentlySelectedIndex) {
                        MainActivity.requestRestart(true);
                    }

                    refresh();
                    return true;
                }).positiveText(R.string.ok)
                .neutralText(R.string.cancel)
                .show();
    }

    @Override
    public final int getIconResource() {
        return R.raw.globe;
    }

    @Override
    public final int getTitleResource() {
        return R.string.application_language;
    }
}
