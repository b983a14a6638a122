/*
 * Singleton predicate that matches enabled week schedules, used to test whether any such schedule
 * exists among the session's devices.
 */
package eu.ixmero.app.android.topology;

import eu.ixmero.device2.BaseDevice;
import eu.ixmero.scheduler.week.WeekSchedule;

import org.apache.commons.collections4.Predicate;

final class EnabledFilter implements Predicate {
    private static final EnabledFilter INSTANCE = new EnabledFilter();

    private EnabledFilter() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(final Object o) {
        // Every element must be a BaseDevice or the cast throws; a null passes the cast and
        // evaluates to false.
        BaseDevice abstractDevice = (BaseDevice) o;
        return abstractDevice instanceof WeekSchedule && abstractDevice.isEnabled();
    }
}
