/*
 * Shared predicate that accepts visible, active WeekSchedule devices; SchedulerFragment uses it to
 * pick schedules from each device group.
 */
package eu.ixmero.app.android.topology;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.scheduler.week.WeekSchedule;

import org.apache.commons.collections4.Predicate;

final class SchedulerPredicate implements Predicate {
    private static final SchedulerPredicate instance = new SchedulerPredicate();
    private SchedulerPredicate() {}
    public static Predicate getInstance() { return instance; }
    @Override public boolean evaluate(Object item) {
        // A null item passes the cast and is rejected by instanceof; an item that is not an
        // AbstractDevice makes the cast throw.
        AbstractDevice device = (AbstractDevice) item;
        return device instanceof WeekSchedule && device.isVisible() && device.isActive();
    }
}
