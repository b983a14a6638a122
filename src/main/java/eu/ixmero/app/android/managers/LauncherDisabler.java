/*
 * Turns off, one by one, the app components named by the Launcher constants through the
 * PackageManager, without killing the app. A failure on one component is logged and the loop goes
 * on to the next.
 */
package eu.ixmero.app.android.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import eu.ixmero.util.AppLog;

public final class LauncherDisabler {

    public static void init(final Context context) {
        // Each iteration builds a ComponentName from the constant's className inside this app's
        // package context.
        for (Launcher launcher : Launcher.values()) {
            try {
                AppLog.info("Disabling launcher " + launcher);
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, launcher.className),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                AppLog.error("Cannot disable launcher " + launcher, e);
            }
        }
    }

    public enum Launcher {
        ;

        String className;
    }
}
