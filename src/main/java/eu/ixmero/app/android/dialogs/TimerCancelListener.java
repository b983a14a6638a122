package eu.ixmero.app.android.dialogs;

import android.content.DialogInterface;

import java.util.Timer;

/**
 * Stops the refresh timer when the dialog closes (any button, back or cancel). A tick already
 * running finishes, but no later tick starts.
 */
final class TimerCancelListener implements DialogInterface.OnDismissListener {

    private final Timer timer;

    private TimerCancelListener(Timer timer) {
        this.timer = timer;
    }

    public static DialogInterface.OnDismissListener create(Timer timer) {
        return new TimerCancelListener(timer);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        timer.cancel();
    }
}
