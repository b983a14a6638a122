package eu.ixmero.app.android.support;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import eu.ixmero.app.android.activities.CrashReportActivity;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.util.AppLog;

/**
 * A handler of uncaught exceptions logging them using application logs.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;

    public static Thread.UncaughtExceptionHandler create(Context context) {
        return new CrashHandler(context);
    }

    private CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Context _context = context;
        // An out-of-memory error restarts the app through the CloudLogs queue. Other throwables
        // are logged, the logs flushed, and the report shown by CrashReportActivity, which runs in
        // its own process and offers restart, quit or close. Nothing is rethrown, and no previous
        // handler is called. A dead main thread leaves this process frozen, so it is ended once the
        // logs are up.
        if (e instanceof OutOfMemoryError) {
            AppLog.fatal("Out of memory error, restarting", e);
            CloudLogs.submit(() -> AppRestarter.restartApp(_context));
        } else {
            AppLog.fatal("Uncaught exception, will catch and continue", e);
            CloudLogs.flush();
            _context.startActivity(new Intent(_context, CrashReportActivity.class)
                    .putExtra("report", Log.getStackTraceString(e))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            if (t == Looper.getMainLooper().getThread()) {
                CloudLogs.submit(() -> android.os.Process.killProcess(android.os.Process.myPid()));
            }
        }
    }
}
