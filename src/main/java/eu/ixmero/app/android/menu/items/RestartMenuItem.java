/*
 * Menu entry that restarts. In local mode it asks PowerManager to reboot the whole device and
 * restarts only the app if that throws; otherwise it restarts the app behind a wait dialog through
 * AppRestarter.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.os.PowerManager;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class RestartMenuItem extends BaseMenuItem {
    public RestartMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.restart;
    }

    @Override
    public final boolean onSelect() {
        AppLog.log(Level.INFO, "Restart from menu");
        if (GlobalContext.localMode) {
            Context context = this.context;
            AppLog.log(Level.WARN, "*** Restarting device ***");
            // Without the REBOOT permission, reboot throws a SecurityException, which is caught
            // here so the fallback app restart runs instead.
            try {
                ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("User initiated reboot");
            } catch (Exception e) {
                AppLog.error("Failed to reboot device, will restart app instead", e);
                AppRestarter.restartApp(context);
            }
        } else {
            AppRestarter.restartWithWaitDialog(context);
        }

        return true;
    }
}
