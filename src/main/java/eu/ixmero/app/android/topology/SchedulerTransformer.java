/*
 * Shared transformer that casts each device accepted by SchedulerPredicate to WeekSchedule, so the
 * collected results fit the fragment's schedule list.
 */
package eu.ixmero.app.android.topology;

import eu.ixmero.device.AbstractDevice;
import eu.ixmero.scheduler.week.WeekSchedule;

import org.apache.commons.collections4.Transformer;

final class SchedulerTransformer implements Transformer {
    private static final SchedulerTransformer instance = new SchedulerTransformer();
    private SchedulerTransformer() {}
    public static Transformer getInstance() { return instance; }
    @Override public Object transform(Object item) {
        AbstractDevice device = (AbstractDevice) item;
        return (WeekSchedule) device;
    }
}
