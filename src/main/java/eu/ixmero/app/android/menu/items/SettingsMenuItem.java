/*
 * Menu entry that opens SettingsActivity from the item's context and chooses its title by
 * customer.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.content.Intent;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.util.Customer;

public class SettingsMenuItem extends BaseMenuItem {

    public SettingsMenuItem(final Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        // One specific customer constant gets the app_settings title; every other customer gets
        // settings.
        if (Customer.isAnyOf(Customer.OILON)) {
            return R.string.app_settings;
        } else {
            return R.string.settings;
        }
    }

    @Override
    public final boolean onSelect() {
        final Intent intent = new Intent(this.context, SettingsActivity.class);
        // Started from the stored context; returning true reports the selection as handled.
        this.context.startActivity(intent);
        return true;
    }
}
