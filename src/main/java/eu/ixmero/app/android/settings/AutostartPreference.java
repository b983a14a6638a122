/*
 * Shows and toggles whether the app starts after device boot, with the summary read from
 * ConfigUtils.isAutostart. A click flips that value, tells AutoStartReceiver, stores it under the
 * "autostart" preference key, then refreshes the row.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.AutoStartReceiver;
import eu.ixmero.app.android.support.ConfigUtils;

public final class AutostartPreference extends SettingsItem {
    public AutostartPreference(Context context) {
        super(context);
    }

    @Override
    public final String getSummary() {
        if (ConfigUtils.isAutostart()) {
            return getContext().getString(R.string.enabled);
        } else {
            return getContext().getString(R.string.disabled);
        }
    }

    @Override
    public final void onClick(View view) {
        boolean newValue = !ConfigUtils.isAutostart();

        // If no preferences are loaded, nothing changes, but the row is still refreshed and keeps
        // showing the old state.
        if (ConfigUtils.prefs != null) {
            AutoStartReceiver.setAutoStartEnabled(newValue);

            // commit writes synchronously before returning, unlike apply.
            ConfigUtils.prefs.edit().putBoolean("autostart", newValue).commit();
        }

        refresh();
    }

    @Override
    public final int getIconResource() {
        return R.raw.standby;
    }

    @Override
    public final int getTitleResource() {
        return R.string.launch_ixmero_after_device_boot;
    }
}
