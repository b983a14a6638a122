package eu.ixmero.app.android.activities;

import android.view.WindowManager;

/**
 * Posted one second after a proximity event woke the screen: lets the screen time out again.
 */
final class ProximityWake implements Runnable {

    private final MainActivity activity;

    private ProximityWake(final MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(final MainActivity activity) {
        return new ProximityWake(activity);
    }

    @Override
    public final void run() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
