/*
 * Menu entry that quits the app. onSelect logs the request, posts a wait dialog to the UI thread,
 * stops cloud logging and submits an ExitTask through CloudLogs. performExit finishes the activity
 * stack when the context is an Activity. On SDK levels below 16 it also submits ExitAppTask
 * through CloudLogs.
 */
package eu.ixmero.app.android.menu.items;

import android.app.Activity;
import android.content.Context;

import androidx.legacy.app.ActivityCompat;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.support.WaitDialogTask;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

public class ExitMenuItem extends BaseMenuItem {
    public ExitMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.quit;
    }

    @Override
    public final boolean onSelect() {
        AppLog.log(Level.INFO, "Quit from menu");

        UiThread.runOnUiThread(WaitDialogTask.create(context));

        CloudLogs.stop();
        CloudLogs.submit(ExitTask.create(this));

        return true;
    }

    static void performExit(final ExitMenuItem item) {
        // finishAffinity closes this activity and those below it in the same task; a context that
        // is not an Activity is skipped.
        if (item.context instanceof Activity) {
            ActivityCompat.finishAffinity((Activity) item.context);
        }
        if (!DeviceNetworkUtils.isSdkAtLeast(16)) {
            CloudLogs.submit(ExitAppTask.getInstance());
        }
    }
}
