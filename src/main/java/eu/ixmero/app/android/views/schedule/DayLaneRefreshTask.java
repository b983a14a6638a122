package eu.ixmero.app.android.views.schedule;

/**
 * Wraps DayLane.updateLane as a Runnable so it can be posted; locked is passed through unchanged.
 */
final class DayLaneRefreshTask implements Runnable {
    private final DayLane lane;
    private final boolean locked;

    private DayLaneRefreshTask(DayLane lane, boolean locked) {
        this.lane = lane;
        this.locked = locked;
    }

    public static Runnable create(DayLane lane, boolean locked) {
        return new DayLaneRefreshTask(lane, locked);
    }

    @Override
    public final void run() {
        DayLane.updateLane(lane, locked);
    }
}
