/*
 * Builds the About settings page. It always adds a version entry and a link to the licenses page.
 * It adds a EULA entry only when a config id, a theme store, a EULA description and a EULA
 * resource are all present. Each child of the theme store's additional settings info gets its own
 * SettingsSection page, registered in PageRegistry under the child's uid, plus a link entry on
 * this page.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.EulaSetting;
import eu.ixmero.app.android.settings.LinkPreference;
import eu.ixmero.app.android.settings.VersionPreference;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.SettingsItemInfo;
import eu.ixmero.info.SettingsSectionInfo;

import java.util.Collections;

public class AboutSettingsPage extends BasePage {

    public AboutSettingsPage(Context context) {
        super(context);

        addItems(
                new VersionPreference(context),
                new LinkPreference(context, R.raw.information_outline, R.string.libraries_and_data, null, LicensesPage.class.getName())
        );


        // The && chain short-circuits, so configId and themeStore are checked before any
        // themeStore field is read. A EULA entry needs both the description and the resource.
        if (    (GlobalContext.configId != null) &&
                (GlobalContext.themeStore != null) &&
                (GlobalContext.themeStore.eulaDescription != null) &&
                (GlobalContext.themeStore.eulaResource != null)) {
            addItems(
                    new EulaSetting(context)
            );
        }

        if (    (GlobalContext.configId != null) &&
                (GlobalContext.themeStore != null) &&
                ((GlobalContext.themeStore.additionalSettingsInfo != null))) {

            // The cast further down requires every child to be a SettingsSectionInfo; any other
            // kind of child throws ClassCastException.
            for (SettingsItemInfo i : Collections.unmodifiableList(GlobalContext.themeStore.additionalSettingsInfo.children)) {

                // Every additional section gets its own page; the link only points to it when it has children
                PageRegistry.putPage(
                        i.getUid(),
                        new SettingsSection(
                                context,
                                i
                        )
                );

                // If the icon is null or an empty string, the link falls back to the built-in
                // information_outline icon.
                if ((i.icon == null) || (i.icon.isEmpty())) {

                    addItems(
                            new LinkPreference(
                                    context,
                                    R.raw.information_outline,
                                    i.name,
                                    i.subtitle,
                                    Collections.unmodifiableList(((SettingsSectionInfo)i).children).isEmpty()?null:i.getUid()
                            )
                    );
                } else {
                    addItems(
                            new LinkPreference(
                                    context,
                                    i.icon,
                                    i.name,
                                    i.subtitle,
                                    Collections.unmodifiableList(((SettingsSectionInfo)i).children).isEmpty()?null:i.getUid()
                            )
                    );
                }

            }
        }
    }

    /**
     * The page title comes from a string resource and does not depend on GlobalContext.
     */
    @Override
    public int getTitleResource() {
        return R.string.about_app;
    }
}
