/*
 * Receiver that opens LauncherActivity whenever it gets a broadcast. It can be switched on and off
 * at runtime through the package manager, which stops the system from delivering to it while
 * disabled.
 */
package eu.ixmero.app.android.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import eu.ixmero.app.android.Application;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class AutoStartReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity, and
        // Android refuses to start an activity from such a context without it.
        Intent i = new Intent(context, LauncherActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Changes the receiver's component state for the whole app. DONT_KILL_APP keeps the running
     * process alive, so the change takes effect without restarting it.
     */
    public static void setAutoStartEnabled(boolean enable) {
        if ( enable ) {
            AppLog.log(Level.INFO, "Setting AutoStartReceiver enabled");

            Application.getContext().getPackageManager().setComponentEnabledSetting(
                    new ComponentName(Application.getContext(), AutoStartReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
        } else {
            AppLog.info("Setting AutoStartReceiver disabled");

            Application.getContext().getPackageManager().setComponentEnabledSetting(
                    new ComponentName(Application.getContext(), AutoStartReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

}
