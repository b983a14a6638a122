/*
 * Ends the running app, either by restarting it through PhoenixActivity or by exiting the process.
 * Every path first claims GlobalContext.shutdownInProgress with a compare-and-set, so only the
 * first request in a process goes ahead. Both restart methods finish the caller's task stack when
 * they are given an Activity, then hand an intent to PhoenixActivity.restart.
 * restartWithWaitDialog shows a wait dialog and queues restartApp on CloudLogs.
 */
package eu.ixmero.app.android.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.legacy.app.ActivityCompat;

import eu.ixmero.app.android.Application;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.activities.PhoenixActivity;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

import org.apache.log4j.Level;

/**
 * Terminates the current application and restarts from the launcher activity.
 */
public final class AppRestarter {

    public static void restartApp(Context context) {
        // Nothing in this class resets the flag, so once restartApp, restartAppWithIntent or exit
        // wins, every later call among the three returns here after a warning.
        if (!GlobalContext.shutdownInProgress.compareAndSet(false, true)) {
            AppLog.log(Level.WARN, "Shutdown already in progress");
            return;
        }
        AppLog.warn("*** Restarting (PID " + android.os.Process.myPid() + ") ***");
        if (context instanceof Activity) {
            ActivityCompat.finishAffinity((Activity) context);
        }
        // The application context is used because a passed Activity has just been finished above.
        final Intent intent = new Intent(Application.getContext(), LauncherActivity.class);
        PhoenixActivity.restart(Application.getContext(), intent);
    }

    public static void restartAppWithIntent(Context context, Intent nextIntent) {
        if (!GlobalContext.shutdownInProgress.compareAndSet(false, true)) {
            AppLog.log(Level.WARN, "Shutdown already in progress");
            return;
        }
        AppLog.warn("*** Restarting (PID " + android.os.Process.myPid() + ") with intent " + nextIntent + " ***");
        if (context instanceof Activity) {
            ActivityCompat.finishAffinity((Activity) context);
        }
        PhoenixActivity.restart(Application.getContext(), nextIntent);
    }

    public static void exit() {
        if (!GlobalContext.shutdownInProgress.compareAndSet(false, true)) {
            AppLog.log(Level.WARN, "Shutdown already in progress");
            return;
        }
        AppLog.info("*** Exiting (PID " + android.os.Process.myPid() + ") ***");
        // Posting to the main looper runs exit(0) on the main thread, after the messages already
        // queued there.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(() -> Runtime.getRuntime().exit(0));
    }

    public static void restartWithWaitDialog(final Context context) {
        AppLog.log(Level.INFO, "Restarting, wait please");
        UiThread.runOnUiThread(WaitDialogTask.create(context));
        CloudLogs.stop();
        // restartApp is queued as a CloudLogs task after the stop call and does its own
        // shutdown-flag check when it runs.
        CloudLogs.submit(() -> restartApp(context));
    }
}
