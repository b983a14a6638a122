/*
 * Shows a crash report in a dialog that cannot be dismissed with Back. The report comes from the
 * "report" intent extra and is prefixed with the app version, the Android release and API level,
 * and the stored config id. The three buttons reach onStartAgain, onQuit and onClose through
 * callback objects; each maps to a CrashAction code that performAction carries out. If building
 * the dialog fails, the activity just finishes.
 */
package eu.ixmero.app.android.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.AppRestarter;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

public class CrashReportActivity extends AppCompatActivity {

    private String report;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so the dialog's strings use that
        // language.
        super.attachBaseContext(LanguageManager.applyLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        try {
            ThemeManager.applyWindowLayout(this);

            this.report = getIntent().getStringExtra("report");

            // The config id is read from shared preferences here, since the global context may not
            // hold it after a crash; without it the dialog shows "N/A".
            SharedPreferences settings = getSharedPreferences("IxmeroSettings", Context.MODE_PRIVATE);
            if ( settings.contains("configID") )
                GlobalContext.configId = settings.getString("configID", null);

            AnalogDialogBuilder dialogBuilder = new AnalogDialogBuilder(this);
            dialogBuilder.title(R.string.problem_in_ixmero_app);
            dialogBuilder.content(getString(R.string.version) + ": 2.23.6" + " DEBUG\n" + getString(R.string.android) + ": " + Build.VERSION.RELEASE + " (" + getString(R.string.api) + " " + Build.VERSION.SDK_INT + ")\n" + getString(R.string.config_id) + ": " + (GlobalContext.configId != null ? DeviceIds.toCloudId(GlobalContext.configId) : "N/A") + "\n\n" + this.report);

            dialogBuilder.positiveText(R.string.start_again);
            dialogBuilder.onPositive(new CrashReportPositiveCallback(this));

            dialogBuilder.negativeText(R.string.quit);
            dialogBuilder.onNegative(new CrashReportNegativeCallback(this));

            dialogBuilder.neutralText(R.string.close);
            dialogBuilder.onNeutral(new CrashReportNeutralCallback(this));

            // Not cancelable, so the dialog can only be left through one of its three buttons.
            dialogBuilder.cancelable(false);

            dialogBuilder.show();
        } catch ( Exception e ) {
            AppLog.warn("Crash dialog: ", e);
            finish();
        }

    }

    static void onStartAgain(CrashReportActivity activity) {
        activity.performAction(CrashAction.RESTART);
    }

    static void onQuit(CrashReportActivity activity) {
        activity.performAction(CrashAction.EXIT);
    }

    static void onClose(CrashReportActivity activity) {
        activity.performAction(CrashAction.FINISH);
    }

    /**
     * Every branch finishes the activity first. EXIT then ends the app, RESTART restarts it from
     * this activity, and FINISH only closes the dialog. Any unknown code is treated like EXIT.
     */
    final void performAction(int action) {
        switch ( action ) {
            case CrashAction.FINISH:
                finish();

                break;
            case CrashAction.EXIT:
                finish();

                AppRestarter.exit();

                break;
            case CrashAction.RESTART:
                finish();

                AppRestarter.restartApp(this);

                break;
            default:
                finish();

                AppRestarter.exit();

        }

    }

    /**
     * Integer codes passed to performAction.
     */
    static final class CrashAction {

        public static final int FINISH = 1;
        public static final int EXIT = 2;
        public static final int RESTART = 3;

        protected CrashAction() {
        }

    }

}
