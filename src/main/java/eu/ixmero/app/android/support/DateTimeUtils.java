/*
 * Turns millisecond timestamps and schedule events into localized display text. Dates use the
 * platform DateUtils flags, and times use a SimpleDateFormat chosen by the 12 or 24 hour setting
 * and the app language; formatDateTime joins the two with one space. describeRule picks a label
 * for each event type. For weekday events it calls describeRecurrence, which builds a phrase from
 * string resources in two steps: a week and weekday part, then a month suffix.
 */
package eu.ixmero.app.android.support;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.schedule.event.EventType;
import eu.ixmero.schedule.event.RecurrencePattern;
import eu.ixmero.schedule.event.ScheduleEvent;
import eu.ixmero.translation.Language;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {
    public static String formatDateTime(Context context, long dateTimeMillis, boolean showSeconds, boolean formatAsUtc, boolean numericDate) {
        // Both halves get the same UTC flag, so the date and the time always describe the same
        // zone.
        return formatDate(context, dateTimeMillis, formatAsUtc, numericDate) + " " + formatTime(context, dateTimeMillis, showSeconds, formatAsUtc);
    }

    public static String formatDate(Context context, long dateTimeMillis, boolean formatAsUtc, boolean numericDate) {
        // The flags are ORed together. Date and year are always shown, while numeric form and UTC
        // are added only when requested.
        return DateUtils.formatDateTime(context, dateTimeMillis, (numericDate ? DateUtils.FORMAT_NUMERIC_DATE : 0) | (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) | (formatAsUtc ? DateUtils.FORMAT_UTC : 0));
    }

    public static String formatTime(Context context, long dateTimeMillis, boolean showSeconds, boolean formatAsUtc) {
        Date date = new Date(dateTimeMillis);
        // A new formatter is built on every call and none is shared between calls, so a change to
        // the 24-hour setting or the app language shows up on the next call.
        SimpleDateFormat format = createTimeFormat(context, showSeconds, formatAsUtc);
        return format.format(date);
    }

    public static SimpleDateFormat createTimeFormat(Context context, boolean showSeconds, boolean formatAsUtc) {
        String pattern;
        // From API 18 on, a skeleton is expanded by getBestDateTimePattern into the default
        // locale's own field order and separators. Older levels fall back to the fixed patterns
        // below.
        if (DeviceNetworkUtils.isSdkAtLeast(18)) {
            String skeleton;
            // A German app language forces 24-hour time even when the device is set to 12-hour
            // time.
            if (DateFormat.is24HourFormat(context) || LanguageManager.getAppLanguage() == Language.DE) {
                // In skeletons, H is the hour from 0 to 23 and h the hour from 1 to 12; m is
                // minutes, s is seconds and a is the AM/PM marker.
                skeleton = showSeconds ? "Hms" : "Hm";
            } else {
                skeleton = showSeconds ? "hmsa" : "hma";
            }
            pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        } else {
            if (DateFormat.is24HourFormat(context) || LanguageManager.getAppLanguage() == Language.DE) {
                // The hour is not padded, while minutes and seconds are padded to two digits:
                // 9:05, or 9:05:07 with seconds.
                pattern = showSeconds ? "H:mm:ss" : "H:mm";
            } else {
                // Twelve-hour fallback, for example 9:05 PM, or 9:05:07 PM with seconds.
                pattern = showSeconds ? "h:mm:ss a" : "h:mm a";
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Without the UTC flag the formatter keeps the default time zone, so the same millis can
        // read differently on devices in different zones.
        if (formatAsUtc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /**
     * Returns null for a null or invalid event, for a date event with no start, for a range
     * missing either end, and for any other type. Callers must handle null as well as text.
     */
    public static String describeRule(Context context, ScheduleEvent event) {
        if (event == null) {
            return null;
        }
        if (event.type == EventType.INVALID) {
            return null;
        }
        if (event.type == EventType.WEEK_N_DAY) {
            // describeRecurrence returns an empty string for a null rule, so in that case the
            // label ends in a colon and a space.
            return context.getString(R.string.day_of_week) + ": " + describeRecurrence(context, event.recurrence);
        }
        if (event.type == EventType.DATE) {
            if (event.start != null) {
                // Date and range labels put two spaces after the colon, while the weekday label
                // uses one; start and end are shown through their own toString.
                return context.getString(R.string.day) + ":  " + event.start.toString();
            }
            return null;
        }
        // A range needs both ends. If either one is null the check fails, and control falls
        // through to the final null.
        if (event.type == EventType.RANGE && event.start != null && event.end != null) {
            return context.getString(R.string.range) + ":  " + event.start.toString() + " - " + event.end.toString();
        }
        return null;
    }

    private static String describeRecurrence(Context context, RecurrencePattern rule) {
        // The result grows by concatenation only. For a non-null rule it is never null, only
        // possibly empty.
        String description = "";

        if (rule == null) {
            return "";
        }

        // The four conditions cover every combination of any week or a set week with any day or a
        // set day, so exactly one branch runs. With any week and any day the phrase is the
        // every-day text.
        if (rule.isWeekAny() && rule.dayOfWeek == DayOfWeek.ANY) {
            description += context.getString(R.string.every_day);
        } else if (!rule.isWeekAny() && rule.dayOfWeek == DayOfWeek.ANY) {
            // Any day in a set week: a seven-day block of the month, chosen by whatever
            // weekFromNumber maps rule.week to. A value with no case here appends nothing.
            switch (RecurrencePattern.WeekOfMonth.weekFromNumber(rule.week)) {
                case FISRT:
                    description += context.getString(R.string.first_seven_days);
                    break;
                case SECOND:
                    description += context.getString(R.string.second_seven_days);
                    break;
                case THIRD:
                    description += context.getString(R.string.third_seven_days);
                    break;
                case FOURTH:
                    description += context.getString(R.string.fourth_seven_days);
                    break;
                case FIFTH:
                    description += context.getString(R.string.fifth_seven_days);
                    break;
                case LAST:
                    description += context.getString(R.string.last_seven_days);
                    break;
            }
            // Both this branch and the set week and set day branch add the every-month suffix
            // here, for unrestricted months only. A restricted month instead gets its own suffix
            // in the final step, so no rule gets both.
            if (rule.isMonthAny()) {
                description += " " + context.getString(R.string.of_every_month);
            }
        } else if (rule.isWeekAny() && rule.dayOfWeek != DayOfWeek.ANY) {
            // A set day in any week gives a single every-weekday phrase. This branch adds no
            // every-month suffix, so with any month the result is just, for example, the
            // every-monday text.
            switch (rule.dayOfWeek) {
                case MONDAY:
                    description += context.getString(R.string.every_monday);
                    break;
                case TUESDAY:
                    description += context.getString(R.string.every_tuesday);
                    break;
                case WEDNESDAY:
                    description += context.getString(R.string.every_wednesday);
                    break;
                case THURSDAY:
                    description += context.getString(R.string.every_thursday);
                    break;
                case FRIDAY:
                    description += context.getString(R.string.every_friday);
                    break;
                case SATURDAY:
                    description += context.getString(R.string.every_saturday);
                    break;
                case SUNDAY:
                    description += context.getString(R.string.every_sunday);
                    break;
            }
        } else if (!rule.isWeekAny() && rule.dayOfWeek != DayOfWeek.ANY) {
            // A set week and a set day select one resource for each pair: six week values times
            // seven days, 42 strings. For example, LAST with FRIDAY gives the last-friday text.
            switch (RecurrencePattern.WeekOfMonth.weekFromNumber(rule.week)) {
                case FISRT:
                    switch (rule.dayOfWeek) {
                        case MONDAY:
                            description += context.getString(R.string.first_monday);
                            break;
                        case TUESDAY:
                            description += context.getString(R.string.first_tuesday);
                            break;
                        case WEDNESDAY:
                            description += context.getString(R.string.first_wednesday);
                            break;
                        case THURSDAY:
                            description += context.getString(R.string.first_thursday);
                            break;
                        case FRIDAY:
                            description += context.getString(R.string.first_friday);
                            break;
                        case SATURDAY:
                            description += context.getString(R.string.first_saturday);
                            break;
                        case SUNDAY:
                            description += context.getString(R.string.first_sunday);
                            break;
                    }
                    break;
                case SECOND:
                    switch (rule.dayOfWeek) {
                        case MONDAY:
                            description += context.getString(R.string.second_monday);
                            break;
                        case TUESDAY:
                            description += context.getString(R.string.second_tuesday);
                            break;
                        case WEDNESDAY:
                            description += context.getString(R.string.second_wednesday);
                            break;
                        case THURSDAY:
                            description += context.getString(R.string.second_thursday);
                            break;
                        case FRIDAY:
                            description += context.getString(R.string.second_friday);
                            break;
                        case SATURDAY:
                            description += context.getString(R.string.second_saturday);
                            break;
                        case SUNDAY:
                            description += context.getString(R.string.second_sunday);
                            break;
                    }
                    break;
                case THIRD:
                    switch (rule.dayOfWeek) {
                        case MONDAY:
                            description += context.getString(R.string.third_monday);
                            break;
                        case TUESDAY:
                            description += context.getString(R.string.third_tuesday);
                            break;
                        case WEDNESDAY:
                            description += context.getString(R.string.third_wednesday);
                            break;
                        case THURSDAY:
                            description += context.getString(R.string.third_thursday);
                            break;
                        case FRIDAY:
                            description += context.getString(R.string.third_friday);
                            break;
                        case SATURDAY:
                            description += context.getString(R.string.third_saturday);
                            break;
                        case SUNDAY:
                            description += context.getString(R.string.third_sunday);
                            break;
                    }
                    break;
                case FOURTH:
                    switch (rule.dayOfWeek) {
                        case MONDAY:
                            description += context.getString(R.string.fourth_monday);
                            break;
                        case TUESDAY:
                            description += context.getString(R.string.fourth_tuesday);
                            break;
                        case WEDNESDAY:
                            description += context.getString(R.string.fourth_wednesday);
                            break;
                        case THURSDAY:
                            description += context.getString(R.string.fourth_thursday);
                            break;
                        case FRIDAY:
                            description += context.getString(R.string.fourth_friday);
                            break;
                        case SATURDAY:
                            description += context.getString(R.string.fourth_saturday);
                            break;
                        case SUNDAY:
                            description += context.getString(R.string.fourth_sunday);
                            break;
                    }
                    break;
                case FIFTH:
                    switch (rule.dayOfWeek) {
                        case MONDAY:
                            description += context.getString(R.string.fifth_monday);
                            break;
                        case TUESDAY:
                            description += context.getString(R.string.fifth_tuesday);
                            break;
                        case WEDNESDAY:
                            description += context.getString(R.string.fifth_wednesday);
                            break;
                        case THURSDAY:
                            description += context.getString(R.string.fifth_thursday);
                            break;
                        case FRIDAY:
                            description += context.getString(R.string.fifth_friday);
                            break;
                        case SATURDAY:
                            description += context.getString(R.string.fifth_saturday);
                            break;
                        case SUNDAY:
                            description += context.getString(R.string.fifth_sunday);
                            break;
                    }
                    break;
                case LAST:
                    switch (rule.dayOfWeek) {
                        case MONDAY:
                            description += context.getString(R.string.last_monday);
                            break;
                        case TUESDAY:
                            description += context.getString(R.string.last_tuesday);
                            break;
                        case WEDNESDAY:
                            description += context.getString(R.string.last_wednesday);
                            break;
                        case THURSDAY:
                            description += context.getString(R.string.last_thursday);
                            break;
                        case FRIDAY:
                            description += context.getString(R.string.last_friday);
                            break;
                        case SATURDAY:
                            description += context.getString(R.string.last_saturday);
                            break;
                        case SUNDAY:
                            description += context.getString(R.string.last_sunday);
                            break;
                    }
                    break;
            }
            if (rule.isMonthAny()) {
                // Worked case: week FIRST, day MONDAY and any month give the first-monday text,
                // one space, and then the every-month text.
                description += " " + context.getString(R.string.of_every_month);
            }
        }

        // Runs after every branch, so a restricted month is added to any of the four phrases. EVEN
        // and ODD select alternate months, and each other value names a single month. For example,
        // any week, any day and EVEN give the every-day text, a space, and the every-even-month
        // text.
        if (!rule.isMonthAny()) {
            switch (RecurrencePattern.Month.monthFromNumber(rule.month)) {
                case EVEN:
                    description += " " + context.getString(R.string.of_every_even_month);
                    break;
                case ODD:
                    description += " " + context.getString(R.string.of_every_odd_month);
                    break;
                case APRIL:
                    description += " " + context.getString(R.string.of_april);
                    break;
                case AUGUST:
                    description += " " + context.getString(R.string.of_august);
                    break;
                case DECEMBER:
                    description += " " + context.getString(R.string.of_december);
                    break;
                case FEBRUARY:
                    description += " " + context.getString(R.string.of_february);
                    break;
                case JANUARY:
                    description += " " + context.getString(R.string.of_january);
                    break;
                case JULY:
                    description += " " + context.getString(R.string.of_july);
                    break;
                case JUNE:
                    description += " " + context.getString(R.string.of_june);
                    break;
                case MARCH:
                    description += " " + context.getString(R.string.of_march);
                    break;
                case MAY:
                    description += " " + context.getString(R.string.of_may);
                    break;
                case NOVEMBER:
                    description += " " + context.getString(R.string.of_november);
                    break;
                case OCTOBER:
                    description += " " + context.getString(R.string.of_october);
                    break;
                case SEPTEMBER:
                    description += " " + context.getString(R.string.of_september);
                    break;
            }
        }

        return description;
    }
}
