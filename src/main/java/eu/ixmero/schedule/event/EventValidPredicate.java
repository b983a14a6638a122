package eu.ixmero.schedule.event;

import org.apache.commons.collections4.Predicate;

/**
 * Holds no state, so one shared instance serves every caller. The argument must be a
 * ScheduleEvent, or the cast throws.
 */
final class EventValidPredicate implements Predicate {
	
    private static final EventValidPredicate instance = new EventValidPredicate();
    
    private EventValidPredicate()
    {
    }
    
    public static Predicate instance()
    {
    	return instance;
    }
    
	// An event counts as valid when it has a textual form
	@Override
	public final boolean evaluate(final Object event) {
		final String stringified = ((ScheduleEvent)event).toString();
		return stringified != null;
	}
}
