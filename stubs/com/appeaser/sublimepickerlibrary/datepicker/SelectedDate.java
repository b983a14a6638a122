package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/** Stand-in for the sublime picker's picked date (the picker library is not served). */
public class SelectedDate {
    private final Calendar start;

    public SelectedDate(Calendar start) {
        this.start = start;
    }

    public Calendar getStartDate() {
        return start;
    }
}
