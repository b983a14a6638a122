package eu.ixmero.app.android.support;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;

/**
 * Shows the non-cancelable "wait please" progress dialog; run on the UI thread before the app
 * exits or restarts, so the dialog stays until the process ends.
 */
public final class WaitDialogTask implements Runnable {

    private final Context context;

    private WaitDialogTask(final Context context) {
        this.context = context;
    }

    public static Runnable create(final Context context) {
        return new WaitDialogTask(context);
    }

    @Override
    public final void run() {
        new AnalogDialog.AnalogDialogBuilder(context)
                .progress(true, 0)
                .content(R.string.wait_please).cancelable(false).show();
    }
}
