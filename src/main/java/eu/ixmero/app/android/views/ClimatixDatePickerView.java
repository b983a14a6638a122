/*
 * Compound view that edits a DatePattern in which day of week, day of month, month and year can
 * each be set or left open. Each field has a NumberPicker and a CheckBox, and unchecking a box
 * dims and disables its picker. Every constructor calls bindDate once, which inflates the layout,
 * wires the boxes, sets the picker ranges and loads either the given pattern or today's date.
 * getClimatixDate reads the state back, setting only the checked fields.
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
import eu.ixmero.schedule.event.DatePattern;

import org.joda.time.LocalDate;

public class ClimatixDatePickerView extends LinearLayout {
    NumberPicker dayOfWeekPicker,
            dayPicker,
            monthPicker,
            yearPicker;

    CheckBox dayOfWeekCheck,
            dayCheck,
            monthCheck,
            yearCheck;

    public ClimatixDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bindDate(null);
    }

    public ClimatixDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        bindDate(null);
    }

    public ClimatixDatePickerView(Context context, DatePattern date) {
        super(context);

        bindDate(date);
    }


    /**
     * Inflates into this view itself, so it must run once per instance; a second call would add a
     * second set of child views.
     */
    private void bindDate(DatePattern date) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.calendar_free_date_layout, this);

        dayOfWeekPicker = findViewById(R.id.day_of_week_picker);
        dayPicker = findViewById(R.id.day_picker);
        monthPicker = findViewById(R.id.month_picker);
        yearPicker = findViewById(R.id.year_picker);

        dayOfWeekCheck = findViewById(R.id.day_of_week_picker_check);
        dayCheck = findViewById(R.id.day_picker_check);
        monthCheck = findViewById(R.id.month_picker_check);
        yearCheck = findViewById(R.id.year_picker_check);

        // Unchecked pickers stay visible but are disabled and drawn at half opacity.
        final CompoundButton.OnCheckedChangeListener dayOfWeekListener = (buttonView, isChecked) -> {
            dayOfWeekPicker.setEnabled(isChecked);
            dayOfWeekPicker.setAlpha(isChecked ? 1f : 0.5f);
        };

        dayOfWeekCheck.setOnCheckedChangeListener(dayOfWeekListener);

        final CompoundButton.OnCheckedChangeListener dayListener = (buttonView, isChecked) -> {
            dayPicker.setEnabled(isChecked);
            dayPicker.setAlpha(isChecked ? 1f : 0.5f);
        };
        dayCheck.setOnCheckedChangeListener(dayListener);

        final CompoundButton.OnCheckedChangeListener monthListener = (buttonView, isChecked) -> {
            monthPicker.setEnabled(isChecked);
            monthPicker.setAlpha(isChecked ? 1f : 0.5f);
        };
        monthCheck.setOnCheckedChangeListener(monthListener);

        final CompoundButton.OnCheckedChangeListener yearListener = (buttonView, isChecked) -> {
            yearPicker.setEnabled(isChecked);
            yearPicker.setAlpha(isChecked ? 1f : 0.5f);
        };
        yearCheck.setOnCheckedChangeListener(yearListener);

        // Listeners are attached first so that these calls run them whenever the state really
        // changes.
        dayOfWeekCheck.setChecked(true);
        dayCheck.setChecked(true);
        monthCheck.setChecked(true);
        yearCheck.setChecked(true);

        LocalDate now = LocalDate.now();

        // Names start at Sunday, so picker index 0 is Sunday and 6 is Saturday.
        dayOfWeekPicker.setDisplayedValues(DayOfWeek.getLocalizedAllDayNames(DayOfWeek.SUNDAY, null, false));
        dayOfWeekPicker.setMinValue(0);
        dayOfWeekPicker.setMaxValue(6);

        // Ranges are set before any setValue, because NumberPicker keeps values inside its current
        // range.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(9999 - 7845);

        // Without a pattern only the day of week starts open; day, month and year start checked
        // and set to today.
        if (date == null) {
            dayOfWeekCheck.setChecked(false);
            // Called directly because setChecked only notifies the listener when the state
            // actually changes.
            dayOfWeekListener.onCheckedChanged(dayOfWeekCheck, false);
            // Joda numbers Monday 1 through Sunday 7, so % 7 gives Sunday 0 and Wednesday 3,
            // matching the Sunday-first picker.
            dayOfWeekPicker.setValue(now.getDayOfWeek() % 7);

            dayPicker.setValue(now.getDayOfMonth());

            monthPicker.setValue(now.getMonthOfYear());

            yearPicker.setValue(now.getYear());
            return;
        }

        if (date.dayOfWeek == DayOfWeek.ANY) {
            dayOfWeekCheck.setChecked(false);
            dayOfWeekListener.onCheckedChanged(dayOfWeekCheck, false);
            dayOfWeekPicker.setValue(now.getDayOfWeek() % 7);
        } else {
            // Shifts toInt by one and wraps at 7 to land on the Sunday-first picker index; for
            // example, toInt 6 gives index 0.
            dayOfWeekPicker.setValue((date.dayOfWeek.toInt() + 1) % 7);
        }

        // An open day leaves the picker at whatever value it already has, so unchecking the box
        // keeps that value hidden but dimmed.
        if (date.isDayAny()) {
            dayCheck.setChecked(false);
            dayListener.onCheckedChanged(dayCheck, false);
        } else {
            dayPicker.setValue(date.day);
        }

        if (date.isMonthAny()) {
            monthCheck.setChecked(false);
            monthListener.onCheckedChanged(monthCheck, false);
        } else {
            monthPicker.setValue(date.month);
        }

        if (date.isYearAny()) {
            yearCheck.setChecked(false);
            yearListener.onCheckedChanged(yearCheck, false);
        } else {
            yearPicker.setValue(date.getYear());
        }
    }

    /**
     * Builds a new pattern and sets only the fields whose box is checked; the others stay as the
     * new DatePattern sets them.
     */
    public DatePattern getClimatixDate() {
        DatePattern date = new DatePattern();

        if (dayOfWeekCheck.isChecked()) {
            // getAllDays(SUNDAY) uses the same order as the displayed names, so the picker index
            // maps straight back to its day.
            date.setDayOfWeek(DayOfWeek.getAllDays(DayOfWeek.SUNDAY)[dayOfWeekPicker.getValue()]);
        }

        if (dayCheck.isChecked()) {
            date.setDayOfMonth(dayPicker.getValue());
        }

        if (monthCheck.isChecked()) {
            date.setMonth(monthPicker.getValue());
        }

        if (yearCheck.isChecked()) {
            date.setFullYear(yearPicker.getValue());
        }

        return date;
    }
}
