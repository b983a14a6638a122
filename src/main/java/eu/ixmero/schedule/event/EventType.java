/*
 * Lists the event kinds a calendar slot can hold, each with a display label and the numeric code
 * stored in the controller.
 */
package eu.ixmero.schedule.event;

public enum EventType {
	INVALID ("Inv", 3),
	RANGE ("Range", 1),
	DATE  ("Date", 0),
	WEEK_N_DAY ("WDay", 2);

	private String label;
	int code;

	private EventType(final String label, final int code) { 
		this.label = label;
		this.code = code;
	}

	@Override
	public final String toString() {
		return this.label;
	}
}
