/*
 * Restarts the application in a fresh process. restart launches this activity in a new task,
 * passing the intent to open next and the current process id. It then finishes the caller's task
 * if the caller is an Activity and exits the current process. The new instance polls once a
 * second, up to 60 times, until the old process no longer appears among running app processes. It
 * then starts the saved intent and exits itself.
 */
package eu.ixmero.app.android.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import androidx.legacy.app.ActivityCompat;

import eu.ixmero.util.AppLog;

import java.util.List;

public class PhoenixActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start without restoring saved state
        super.onCreate(null);

        AppLog.info("*** Phoenix process (PID " + Process.myPid() + ") ***");

        //wait until the old process is dead!
        int oldPid = getIntent().getIntExtra("old_pid", -1);
        // -1 means no old process id was passed, so there is no wait; otherwise the loop ends as
        // soon as the process is gone, or after about a minute of checks.
        if (oldPid != -1) {
            boolean alive = true;
            for (int i = 0; alive && i < 60; ++i) {
                try {
                    alive = isProcessRunning(this, oldPid);
                    if (alive) {
                        AppLog.info("Waiting the old process to die");
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // A failed check or an interrupted sleep is only logged; alive keeps its last
                    // value, so polling continues.
                    AppLog.warn(e);
                }
            }
        }

        // The intent saved by restart is started only after the wait, so the old process has had
        // time to end.
        Intent resetIntent = getIntent().getParcelableExtra("next_intent");
        startActivity(resetIntent);

        finish();
        System.exit(0);
    }

    private static boolean isProcessRunning(final Context context, final int pid) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // A null process list counts as the process not running.
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.pid == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void restart(Context context, Intent resetIntent) {
        Intent intent = new Intent(context, PhoenixActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("next_intent", resetIntent);
        int pid = Process.myPid();
        intent.putExtra("old_pid", pid);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ActivityCompat.finishAffinity((Activity) context);
        }
        // Exits the calling process right after handing off; the phoenix instance is left to wait
        // for this exit.
        Runtime.getRuntime().exit(0);
    }
}
