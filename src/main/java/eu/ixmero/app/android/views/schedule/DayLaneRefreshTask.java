package eu.ixmero.app.android.views.schedule;

/**
 * Wraps DayLane.updateLane as a Runnable so it can be posted; force is passed through unchanged.
 */
final class DayLaneRefreshTask implements Runnable {
    private final DayLane lane;
    private final boolean force;

    private DayLaneRefreshTask(DayLane lane, boolean force) {
        this.lane = lane;
        this.force = force;
    }

    public static Runnable create(DayLane lane, boolean force) {
        return new DayLaneRefreshTask(lane, force);
    }

    @Override
    public final void run() {
        DayLane.updateLane(lane, force);
    }
}
