/*
 * Runnable that calls refresh on one DayLane when it runs, so a lane refresh can be passed around
 * as a task.
 */
package eu.ixmero.app.android.views.schedule;

final class DayLaneRunTask implements Runnable {
    private final DayLane lane;

    private DayLaneRunTask(DayLane lane) {
        this.lane = lane;
    }

    public static Runnable create(DayLane lane) {
        return new DayLaneRunTask(lane);
    }

    @Override
    public final void run() {
        this.lane.refresh();
    }
}
