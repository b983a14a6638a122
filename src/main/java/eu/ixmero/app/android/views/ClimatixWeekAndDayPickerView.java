/*
 * Compound view that edits a RecurrencePattern made of a week-of-month order, a day of week and a
 * month entry, each of which can be set or left open. Each field pairs a NumberPicker with a
 * CheckBox, and unchecking a box dims and disables its picker. Every constructor runs
 * bindWeekAndDay once to inflate the layout, wire the boxes, fill in the labelled ranges and load
 * the given pattern. Without a pattern, all three fields start open. getClimatixWNDay writes only
 * the checked fields into a new pattern.
 */
package eu.ixmero.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import eu.ixmero.app.R;
import eu.ixmero.generic.DayOfWeek;
import eu.ixmero.schedule.event.RecurrencePattern;

import org.joda.time.LocalDate;

public class ClimatixWeekAndDayPickerView extends LinearLayout {
    NumberPicker orderPicker,
            dayOfWeekPicker,
            monthPicker;

    CheckBox orderCheck,
            dayOfWeekCheck,
            monthCheck;

    public ClimatixWeekAndDayPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bindWeekAndDay(null);
    }

    public ClimatixWeekAndDayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindWeekAndDay(null);
    }

    public ClimatixWeekAndDayPickerView(Context context, RecurrencePattern weekAndDay) {
        super(context);

        bindWeekAndDay(weekAndDay);
    }

    /**
     * Must run once per instance, since it inflates the layout into this view.
     */
    private void bindWeekAndDay(RecurrencePattern weekAndDay) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout and returns that root, so layout is
        // this view and the cast holds.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.calendar_free_weeknday_layout, this);

        orderPicker = layout.findViewById(R.id.order_picker);
        dayOfWeekPicker = layout.findViewById(R.id.day_of_week_picker);
        monthPicker = layout.findViewById(R.id.month_picker);

        orderCheck = layout.findViewById(R.id.order_picker_check);
        dayOfWeekCheck = layout.findViewById(R.id.day_of_week_picker_check);
        monthCheck = layout.findViewById(R.id.month_picker_check);

        // Unchecked pickers are disabled and drawn at half opacity.
        final CompoundButton.OnCheckedChangeListener dayOfWeekListener = (buttonView, isChecked) -> {
            dayOfWeekPicker.setEnabled(isChecked);
            dayOfWeekPicker.setAlpha(isChecked ? 1f : 0.5f);
        };
        dayOfWeekCheck.setOnCheckedChangeListener(dayOfWeekListener);

        final CompoundButton.OnCheckedChangeListener monthListener = (buttonView, isChecked) -> {
            monthPicker.setEnabled(isChecked);
            monthPicker.setAlpha(isChecked ? 1f : 0.5f);
        };
        monthCheck.setOnCheckedChangeListener(monthListener);

        final CompoundButton.OnCheckedChangeListener orderListener = (buttonView, isChecked) -> {
            orderPicker.setEnabled(isChecked);
            orderPicker.setAlpha(isChecked ? 1f : 0.5f);
        };
        orderCheck.setOnCheckedChangeListener(orderListener);

        // Listeners are already attached, so these state changes reach them.
        orderCheck.setChecked(true);
        dayOfWeekCheck.setChecked(true);
        monthCheck.setChecked(true);

        LocalDate now = LocalDate.now();

        // Sunday-first names: picker index 0 is Sunday.
        dayOfWeekPicker.setDisplayedValues(DayOfWeek.getLocalizedAllDayNames(DayOfWeek.SUNDAY, null, false));
        dayOfWeekPicker.setMinValue(0);
        dayOfWeekPicker.setMaxValue(6);

        // The 14 names line up with values 1 through 14: 1 to 12 are the months, 13 is odd and 14
        // is even.
        monthPicker.setDisplayedValues(monthNames(getContext()));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(14);

        // Values 1 to 5 are first through fifth, and 6 is last.
        orderPicker.setDisplayedValues(orderNames(getContext()));
        orderPicker.setMinValue(1);
        orderPicker.setMaxValue(6);

        if (weekAndDay == null) {
            orderCheck.setChecked(false);
            // Called directly because setChecked notifies only on an actual state change.
            orderListener.onCheckedChanged(orderCheck, false);

            dayOfWeekCheck.setChecked(false);
            dayOfWeekListener.onCheckedChanged(dayOfWeekCheck, false);

            monthCheck.setChecked(false);
            monthListener.onCheckedChanged(monthCheck, false);

            return;
        }

        if (weekAndDay.isWeekAny()) {
            orderCheck.setChecked(false);
            orderListener.onCheckedChanged(orderCheck, false);
        } else {
            // Goes through WeekOfMonth so the picker gets that enum's number for the stored week.
            orderPicker.setValue(RecurrencePattern.WeekOfMonth.weekFromNumber(weekAndDay.week).number);
        }

        if (weekAndDay.dayOfWeek == DayOfWeek.ANY) {
            dayOfWeekCheck.setChecked(false);
            dayOfWeekListener.onCheckedChanged(dayOfWeekCheck, false);
            // Joda numbers Sunday as 7, so % 7 gives 0, the first picker entry.
            dayOfWeekPicker.setValue(now.getDayOfWeek() % 7);
        } else {
            // Shifts toInt by one and wraps at 7 to match the Sunday-first picker; for example,
            // toInt 6 gives index 0.
            dayOfWeekPicker.setValue((weekAndDay.dayOfWeek.toInt() + 1) % 7);
        }

        if (weekAndDay.isMonthAny()) {
            monthCheck.setChecked(false);
            monthListener.onCheckedChanged(monthCheck, false);

        } else {
            // The stored month is mapped through Month to the picker value, which runs 1 through
            // 14.
            monthPicker.setValue(RecurrencePattern.Month.monthFromNumber(weekAndDay.month).number);
        }
    }

    /**
     * Unchecked fields stay as the new RecurrencePattern sets them; checked ones take the raw
     * picker value.
     */
    public RecurrencePattern getClimatixWNDay() {
        RecurrencePattern weekAndDay = new RecurrencePattern();

        // TODO: Test for empty values
        if (orderCheck.isChecked()) {
            weekAndDay.setWeekOfMonth(orderPicker.getValue());
        }

        if (dayOfWeekCheck.isChecked()) {
            // Same Sunday-first order as the displayed names; a null entry in that array is stored
            // as ANY.
            DayOfWeek day = DayOfWeek.getAllDays(DayOfWeek.SUNDAY)[dayOfWeekPicker.getValue()];
            if (day == null) {
                weekAndDay.dayOfWeek = DayOfWeek.ANY;
            } else {
                weekAndDay.dayOfWeek = day;
            }
        }

        if (monthCheck.isChecked()) {
            weekAndDay.setMonth(monthPicker.getValue());
        }

        return weekAndDay;
    }

    /**
     * The order here must match the month picker's values 1 through 14 set in bindWeekAndDay.
     */
    private static String[] monthNames(Context context) {
        return new String[]{
                context.getString(R.string.january),
                context.getString(R.string.february),
                context.getString(R.string.march),
                context.getString(R.string.april),
                context.getString(R.string.may),
                context.getString(R.string.june),
                context.getString(R.string.july),
                context.getString(R.string.august),
                context.getString(R.string.september),
                context.getString(R.string.october),
                context.getString(R.string.november),
                context.getString(R.string.december),
                context.getString(R.string.odd),
                context.getString(R.string.even)};
    }

    /**
     * The order here must match the order picker's values 1 through 6.
     */
    private static String[] orderNames(Context context) {
        return new String[]{
            context.getString(R.string.first),
            context.getString(R.string.second),
            context.getString(R.string.third),
            context.getString(R.string.fourth),
            context.getString(R.string.fifth),
            context.getString(R.string.last)
        };
    }
}
