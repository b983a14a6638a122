/*
 * Menu entry that opens the about page by starting SettingsActivity with a "screen" extra holding
 * the about page's class name.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.content.Intent;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.settings2.AboutSettingsPage;

public class AboutMenuItem extends BaseMenuItem {
    public AboutMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.about_app;
    }

    @Override
    public final boolean onSelect() {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("screen", AboutSettingsPage.class.getName());
        context.startActivity(intent);

        // Returning true reports the selection as handled.
        return true;
    }
}
