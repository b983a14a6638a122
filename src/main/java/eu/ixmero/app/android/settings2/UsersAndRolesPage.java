/*
 * Builds the users and roles page with one login item for each RoleInfo found in the global theme
 * store's roles at construction time.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.LoginPreference;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.RoleInfo;

public class UsersAndRolesPage extends BasePage {

    public UsersAndRolesPage(Context context) {
        super(context);

        /* add items for all roles */
        for (RoleInfo info : GlobalContext.themeStore.roles.findAllOfType(RoleInfo.class)) {
            // Role order follows whatever findAllOfType returns; if no roles are found, the page
            // has no items.
            addItems(new LoginPreference(context, info));
        }
    }

    @Override
    public int getTitleResource() {
        return R.string.users_and_roles;
    }
}
