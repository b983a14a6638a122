/*
 * Holds one calendar slot's event kind together with its start and end dates and its recurrence,
 * built from the controller's numeric type code. It renders the event as text and returns null
 * when the kind is INVALID or a part that kind needs is missing.
 */
package eu.ixmero.schedule.event;

public final class ScheduleEvent {
	public EventType	type = EventType.INVALID;
	public DatePattern			start;
	public DatePattern			end;
	public RecurrencePattern	recurrence;

	public ScheduleEvent() {
		this.type = EventType.INVALID;
	}
	
	/**
	 * Codes 0-2 map to DATE, RANGE and WEEK_N_DAY, and any other code maps to INVALID. A null code
	 * returns early, so the event stays INVALID and start, end and recurrence stay null.
	 */
	public ScheduleEvent (final Long type, final DatePattern start, final DatePattern end, final RecurrencePattern recurrence) {
		if (type == null) {
			return;
		}
		switch((int)type.longValue()) {
			case 0:
				this.type = EventType.DATE;
				break;
			case 1:
				this.type = EventType.RANGE;
				break;
			case 2:
				this.type = EventType.WEEK_N_DAY;
				break;
			default:
				this.type = EventType.INVALID;
				break;
		}
		
		this.start = start;
		this.end = end;
		this.recurrence = recurrence;
	}
	
	@Override
	public final String toString() {
		// A null result marks the event as unusable, and EventValidPredicate counts only non-null
		// results. DATE needs start, RANGE needs start and end, and WEEK_N_DAY needs recurrence.
		switch (type) {
			case WEEK_N_DAY:
				if (recurrence == null) {
					return null;
				}
				return "Week&Day: " + recurrence.toString();
			case DATE:
				if (start == null) {
					return null;
				}
				return "Date:  " + start.toString();
			case RANGE:
				if (start == null || end == null) {
					return null;
				}
				return "Range:  " + start.toString() + " - " + end.toString(); 
			case INVALID:
				return null;
		}
		return null;
	}
	
	public final void clear() {
		this.type = EventType.INVALID;
		this.start = null;
		this.end = null;
		this.recurrence = null;
	}
}
