package eu.ixmero.util;

import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.schedule.event.RecurrencePattern;
import org.apache.log4j.Level;
import org.joda.time.DateTimeZone;

/**
 * Converters for packed time and date values
 */
public final class ValueConverter {
    /**
     * "Any time": no packed time reads as it, for packed times have no milliseconds.
     */
    public static final org.joda.time.LocalTime ANY_TIME = new org.joda.time.LocalTime(23, 59, 59, 999);

    /**
     * Hour in byte 2, minute in byte 1, second in byte 0, as device2.TimeValue writes them. The
     * hour must be below 24 and the minute below 60. 0xFF in the hour or minute gives ANY_TIME
     * without a warning, and 0xFF in the second becomes 0. Example: 0x080A1E gives (8, 10, 30).
     */
    public static org.joda.time.LocalTime toMemberTime(Long serialTime) {
        if (serialTime == null) {
            return null;
        }
        int minutes = (int)((serialTime >> 0) & 0xFF);
        int hours = (int)((serialTime >> 8) & 0xFF);
        int days = (int)((serialTime >> 16) & 0xFF);

        if (days != 0xFF && hours != 0xFF) {
            if (minutes == 0xff) {
                minutes = 0;
            }
            // Functional check
            if (minutes < 60 && hours < 60 && days < 24) {
                return new org.joda.time.LocalTime(days, hours, minutes);
            } else {
                AppLog.log(Level.WARN, "Time of the member is not in correct format.");
            }
        } else {
            return ANY_TIME;
        }

        return null;
    }

    /**
     * Bits 16-23 hold the day of week, 8-15 the week of month and 0-7 the month. Any rejected
     * field gives null.
     */
    public static RecurrencePattern toCompactFlags(long serialTime) {
        final RecurrencePattern pattern = new RecurrencePattern();
        if (!pattern.setDayOfWeekFromDate((serialTime & 0x00FF0000) >> 16)) {
            return null;
        }
        if (!pattern.setWeekOfMonth((serialTime & 0x0000FF00) >> 8)) {
            return null;
        }
        if (!pattern.setMonth(serialTime & 0x000000FF)) {
            return null;
        }
        return pattern;
    }

    public static DatePattern toExtendedFlags(long serialTime) {
        final DatePattern pattern = new DatePattern();
        // The top byte is the day of week; a wildcard (0xFF) arrives as a negative int, as
        // DateDevice writes it.
        if (!pattern.setDayOfWeekFromDate((serialTime >> 24) & 0xFF)) {
            return null;
        }
        if (!pattern.setDayOfMonth((serialTime & 0x00FF0000) >> 16)) {
            return null;
        }
        if (!pattern.setMonth((serialTime & 0x0000FF00) >> 8)) {
            return null;
        }
        if (!pattern.setYear(serialTime & 0x000000FF)) {
            return null;
        }
        return pattern;
    }

    /**
     * Epoch at 01.01.2000
     * @param seconds time in SECONDS since 01.01.2000
     * @return time object in UTC
     */
    public static org.joda.time.DateTime toDateTime(Number seconds) {
        if (seconds == null) {
            return null;
        }
        // Seconds are scaled to milliseconds, then the javadoc epoch's millisecond offset from the
        // Unix epoch is added.
        final long timeSync = seconds.longValue() * 1000L + 946684800000L;
        return new org.joda.time.DateTime(timeSync, DateTimeZone.UTC);
    }

    public static String toHex8(Integer value) {
        if (value == null) {
            return null;
        }
        return String.format("0x%08X", value);
    }

    /**
     * Values above 0xFFFF print more digits. Negative values print eight, so -1 gives 0xFFFFFFFF.
     */
    public static String toHex4(Integer value) {
        if (value == null) {
            return null;
        }
        return String.format("0x%04X", value);
    }
}
