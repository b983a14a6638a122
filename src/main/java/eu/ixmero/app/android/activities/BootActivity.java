/*
 * Activity that only forwards to LauncherActivity and closes itself. A static toggle enables or
 * disables it as a component through the package manager.
 */
package eu.ixmero.app.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import eu.ixmero.app.android.Application;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class BootActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        Intent i = new Intent(this, LauncherActivity.class);
        startActivity(i);
        // Finishing right after the start keeps this activity off the back stack, so Back from the
        // launcher does not come back here.
        finish();
    }

    /**
     * Same component toggle as AutoStartReceiver, applied to this activity; DONT_KILL_APP leaves
     * the running process alive.
     */
    public static void setBootActivityEnabled(boolean enable) {
        if ( enable ) {
            AppLog.log(Level.INFO, "Setting BootActivity enabled");

            Application.getContext().getPackageManager().setComponentEnabledSetting(
                    new ComponentName(Application.getContext(), BootActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
        } else {
            AppLog.info("Setting BootActivity disabled");

            Application.getContext().getPackageManager().setComponentEnabledSetting(
                    new ComponentName(Application.getContext(), BootActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

}
