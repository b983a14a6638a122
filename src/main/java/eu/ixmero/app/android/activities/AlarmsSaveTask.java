/*
 * Runnable that, when run, passes the Controller it was created with to
 * AlarmsActivity.DeviceAlarmsPage.pausePolling, so that call can be handed to anything that
 * accepts a Runnable.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.ft12.Controller;

final class AlarmsSaveTask implements Runnable {

    private final Controller item;

    private AlarmsSaveTask(final Controller item) {
        this.item = item;
    }

    public static Runnable create(final Controller item) {
        return new AlarmsSaveTask(item);
    }

    @Override
    public final void run() {
        AlarmsActivity.DeviceAlarmsPage.pausePolling(this.item);
    }
}
