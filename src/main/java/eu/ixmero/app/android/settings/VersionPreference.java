/*
 * Informational settings row that shows the app's brand name and a fixed version text; clicking it
 * does nothing.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;

public final class VersionPreference extends SettingsItem {
    public VersionPreference(Context context) {
        super(context);
    }

    @Override
    public final int getIconResource() {
        return R.raw.information_outline;
    }

    @Override
    public final String getSummary() {
        // The version is returned as a literal, so it changes only when edited here.
        return "v2.23.6";
    }

    @Override
    public final int getTitleResource() {
        return R.string.brand_app_name;
    }

    @Override
    public final void onClick(View view) {

    }
}
