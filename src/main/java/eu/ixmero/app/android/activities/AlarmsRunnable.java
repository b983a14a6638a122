/*
 * Wraps an AlarmsActivity in a Runnable whose run calls AlarmsActivity.restart on it, so the
 * restart can be posted for later.
 */
package eu.ixmero.app.android.activities;

final class AlarmsRunnable implements Runnable {

    private final AlarmsActivity activity;

    private AlarmsRunnable(AlarmsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(AlarmsActivity activity) {
        return new AlarmsRunnable(activity);
    }

    @Override
    public final void run() {
        AlarmsActivity.restart(activity);
    }
}
