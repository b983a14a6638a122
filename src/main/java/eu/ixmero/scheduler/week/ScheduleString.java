package eu.ixmero.scheduler.week;

import eu.ixmero.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Schedule string consisting of a schedule number followed by 6 events.
 *
 */
public final class ScheduleString {

    /**
     * Number of the schedule
     */
    int index = -1;

    /**
     * List of 6 events
     */
    List<Event> events;

    /**
     * Creates an instance of ScheduleString
     */
    public ScheduleString() {
        events = new ArrayList<Event>();
    }

    /**
     * Parses the provided string to an instance of {@link ScheduleString}. Immediately fails
     * if invalid data is provided
     *
     * @param s the schedule string to parse
     * @return a {@link ScheduleString} instance containing the extracted data from the string,
     * or {@code null} if parsing failed
     */
    public static ScheduleString parse(String s) {
        try {
            // The accepted length is a 1- or 2-digit index, '-', then 36 digits (6 events of 6).
            // For example, "5-" + 36 digits is 38 characters and "05-" + 36 digits is 39.
            if (s == null || (s.length() != 38 && s.length() != 39))
                return null;
            int minusIndex = s.indexOf('-');
            // The dash must sit at position 1 or 2. If this disagrees with the length, a substring
            // call throws, which is caught, and the result is null.
            if (minusIndex <= 0 || minusIndex > 2)
                return null;
            ScheduleString schedString = new ScheduleString();
            schedString.index = Integer.parseInt(s.substring(0, minusIndex));
            s = s.substring(minusIndex + 1);
            for (int i = 0; i < 6; i++) {
                String event = s.substring(i * 6, i * 6 + 6);
                Event ev = new Event();
                ev.mode = Integer.parseInt(event.substring(0, 2));
                ev.hour = Integer.parseInt(event.substring(2, 4));
                ev.minute = Integer.parseInt(event.substring(4, 6));
                schedString.events.add(ev);
            }
            return schedString;
        } catch (Exception e) {
            AppLog.warn("Error parsing SchedString", e);
            return null;
        }
    }

    /**
     * Serializes this {@link ScheduleString} object into a String.
     *
     * @return the serialized format of the string,
     * or {@code null} if the data from which to serialize is malformed.
     */
    public final String serialize() {

        // Always writes a two-digit index, so serialized strings are 39 characters long.
        if (index < 0 || index > 99 || events == null || events.size() != 6) return null;
        String retValue = String.format(Locale.US, "%02d", index) + "-";

        for (Event ev : events) {
            if (ev == null) return null;
            String serializedEv = ev.serialize();
            if (serializedEv == null) return null;
            retValue += serializedEv;
        }

        return retValue;
    }

    /**
     * Returns the serialized form of this schedule string instance.
     *
     * @return the string representation of the object, using the serialize function
     */
    public final String toString() {
        return serialize();
    }

    /**
     * Plain java object representing the single event within an instance of {@link ScheduleString}.
     *
     */
    public static final class Event {

        int mode = -1;

        int hour = -1;

        int minute = -1;

        /**
         * Serializes this Event instance as mode, hour and minute, two digits each.
         *
         * @return the serialized object, or {@code null} if the object's data is
         * malformed
         */
        public final String serialize() {
            // A field outside its accepted range yields null rather than a malformed string. For
            // example, mode 3, hour 7, minute 5 serialize to "030705".
            if (mode < 0 || mode > 99 || hour < 0 || hour > 24
                    || minute < 0 || minute > 60) return null;
            return String.format(Locale.US, "%02d", mode) +
                    String.format(Locale.US, "%02d", hour) +
                    String.format(Locale.US, "%02d", minute);
        }

        /**
         * Returns the serialized form of this Event instance.
         *
         * @return the string representation of the object, using the serialize function
         */
        public final String toString() {
            return serialize();
        }
    }
}
