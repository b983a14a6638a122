package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

import java.util.Date;

/**
 * Stand-in for the sublime picker's listener (the picker library is not served): what the picker
 * reports when the user confirms, clears or cancels, and how it formats the date and time it
 * shows.
 */
public abstract class SublimeListenerAdapter {
    public abstract void onCancelled();

    public abstract void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute);

    public abstract void onClear();

    public abstract CharSequence formatDate(SelectedDate selectedDate);

    public abstract CharSequence formatTime(Date time);
}
