/*
 * Builds the account settings page for one controller. Connection selection and password items are
 * always added first. IP address and port items are added only outside local mode. The cloud
 * access point setting is added last under the vendor check below. The page title is the
 * translated name from the controller's info, looked up each time the title is requested.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.settings.ConnectionSelectionItem;
import eu.ixmero.app.android.settings.CloudApSetting;
import eu.ixmero.app.android.settings.IpAddressItem;
import eu.ixmero.app.android.settings.PasswordItem;
import eu.ixmero.app.android.settings.PortPreference;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.util.CustomerConfig;

public final class AccountPage extends BasePage {

    private final ControllerRouter profile;

    public AccountPage(Context context, ControllerRouter profile) {
        super(context);
        this.profile = profile;

        /* add items */
        addItems(new ConnectionSelectionItem(context, profile), new PasswordItem(context, profile));

        /* check mode */
        if (!GlobalContext.localMode) {
            // Address and port are only meaningful when the app reaches the controller over the
            // network, so local mode leaves them out.
            addItems(new IpAddressItem(context, profile), new PortPreference(context, profile));
        }
        
        /* check required vendor specific items */
        if (!CustomerConfig.isVendorEdition() || profile.getControllerInfo().isIxmeroCloudAvailable()) {
            // Every non-vendor edition gets this item; a vendor edition gets it only when the
            // controller info reports cloud availability.
            addItems(new CloudApSetting(context, profile));
        }
    }

    @Override
    public final String getTitleString() {
        return LanguageManager.translate2(profile.getControllerInfo().name);
    }
}
