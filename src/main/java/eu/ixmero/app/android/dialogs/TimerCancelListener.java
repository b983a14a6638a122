package eu.ixmero.app.android.dialogs;

import android.content.DialogInterface;

import java.util.Timer;

/**
 * Stops the refresh timer on cancel. A tick already running finishes, but no later tick starts.
 */
final class TimerCancelListener implements DialogInterface.OnCancelListener {

    private final Timer timer;

    private TimerCancelListener(Timer timer) {
        this.timer = timer;
    }

    public static DialogInterface.OnCancelListener create(Timer timer) {
        return new TimerCancelListener(timer);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        timer.cancel();
    }
}
