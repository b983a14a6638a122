/*
 * Shared predicate that matches visible, active WeekSchedule devices; SchedulerFragment's
 * constructor uses it to find its default schedule among all session devices.
 */
package eu.ixmero.app.android.topology;

import eu.ixmero.scheduler.week.WeekSchedule;
import eu.ixmero.device2.BaseDevice;

import org.apache.commons.collections4.Predicate;

final class VisibleSchedulerPredicate implements Predicate {
    private static final VisibleSchedulerPredicate instance = new VisibleSchedulerPredicate();
    private VisibleSchedulerPredicate() {}
    public static Predicate getInstance() { return instance; }
    @Override public boolean evaluate(Object item) {
        // Items are cast to BaseDevice, and a null item yields false.
        BaseDevice device = (BaseDevice) item;
        return device instanceof WeekSchedule && device.isVisible() && device.isActive();
    }
}
