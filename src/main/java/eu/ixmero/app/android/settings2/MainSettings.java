/*
 * Builds the top-level settings list in a fixed order: language, connection, and then the optional
 * users-and-roles, autostart and screen-timeout entries, with About always last. Several entries
 * depend on global state. These are local mode, whether the theme store holds any RoleInfo roles,
 * and the customer configuration.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.AutostartPreference;
import eu.ixmero.app.android.settings.LinkPreference;
import eu.ixmero.app.android.settings.ScreenTimeoutSetting;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.RoleInfo;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;

public class MainSettings extends BasePage
{
    public MainSettings(Context context)
    {
        super(context);

        // Outside local mode the first link is titled language and location; in local mode it is
        // titled language only.
        addItems(
            new LinkPreference(
                context,
                R.raw.globe,
                !GlobalContext.localMode? R.string.language_and_location : R.string.language,
                null,
                LocalizationPage.class.getName()
            ),
            new LinkPreference(
                context,
                R.raw.cellphone_wireless,
                R.string.connection,
                null,
                ConnectionSettings.class.getName()
            )
        );

        // The users-and-roles link appears only if the theme store has at least one role of type
        // RoleInfo.
        if(!GlobalContext.themeStore.roles.findAllOfType(RoleInfo.class).isEmpty())
        {
            addItems(
                new LinkPreference(
                    context,
                    R.raw.account_settings_variant,
                    R.string.users_and_roles,
                    null,
                    UsersAndRolesPage.class.getName()
                )
            );
        }

        // Autostart is offered only outside local mode and only when advanced settings are not
        // hidden.
        if(!GlobalContext.isLocal() && !CustomerConfig.hideAdvancedSettings())
        {
            addItems(new AutostartPreference(context));
        }

        // Screen timeout is shown only in local mode.
        if(GlobalContext.isLocal())
        {
            addItems(new ScreenTimeoutSetting(context));
        }

        addItems(
                new LinkPreference(
                        context,
                        R.raw.information_outline,
                        R.string.about_app,
                        null,
                        AboutSettingsPage.class.getName()
                )
        );
    }


    @Override
    public int getTitleResource()
    {
        // OILON gets the app settings title, and every other customer gets the plain settings
        // title.
        if(Customer.isAnyOf(Customer.OILON))
        {
            return R.string.app_settings;
        }
        else
        {
            return R.string.settings;
        }
    }
}
