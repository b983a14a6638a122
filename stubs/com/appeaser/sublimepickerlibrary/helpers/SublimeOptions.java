package com.appeaser.sublimepickerlibrary.helpers;

import java.util.Calendar;

/**
 * Stand-in for the sublime picker's options (the picker library is not served): which picker
 * to show and the time it starts at.
 */
public class SublimeOptions {
    public enum Picker { DATE_PICKER, TIME_PICKER }

    public static final int ACTIVATE_DATE_PICKER = 1, ACTIVATE_TIME_PICKER = 2;

    Picker picker = Picker.DATE_PICKER;
    int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), minute = Calendar.getInstance().get(Calendar.MINUTE);
    boolean is24Hour = true;

    public SublimeOptions setPickerToShow(Picker picker) {
        this.picker = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        this.hour = hourOfDay;
        this.minute = minute;
        this.is24Hour = is24HourView;
        return this;
    }

    public Picker getPickerToShow() {
        return picker;
    }

    /**
     * Also true when the time picker is the one to show, whatever the display options say; the
     * library checks only the display options.
     */
    public boolean isTimePickerActive() {
        return picker == Picker.TIME_PICKER || (displayOptions & ACTIVATE_TIME_PICKER) != 0;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean is24HourView() {
        return is24Hour;
    }
}
