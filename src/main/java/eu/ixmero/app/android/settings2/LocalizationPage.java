/*
 * Builds the language and location settings page. Language items are always present. The location
 * item and the longer title are used only when the app is not in local mode, and both read the
 * same flag.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.LanguagePreference;
import eu.ixmero.app.android.settings.LanguageSetting;
import eu.ixmero.app.android.settings.LocationSetting;
import eu.ixmero.context.GlobalContext;

public class LocalizationPage extends BasePage {

    public LocalizationPage(Context context) {
        super(context);

        /* add items */
        addItems(new LanguagePreference(context), new LanguageSetting(context));

        /* add items for non-local mode */
        if (!GlobalContext.localMode)
            addItems(new LocationSetting(context));
    }

    @Override
    public int getTitleResource() {
        // GlobalContext.localMode is read again at title time, so the title matches the items only
        // if the flag has not changed since construction.
        return !GlobalContext.localMode ? R.string.language_and_location : R.string.language;
    }
}
