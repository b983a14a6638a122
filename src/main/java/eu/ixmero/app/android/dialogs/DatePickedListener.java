/*
 * Date picker callback that stores the picked start date in a device as a DatePattern with day,
 * month and full year. The end fields of the range are ignored, and the target must be a
 * DateDevice, or the cast throws.
 */
package eu.ixmero.app.android.dialogs;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;

import eu.ixmero.schedule.event.DatePattern;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.device2.DateDevice;

/**
 * Occurs if user select concrete date in GUI.
 */
public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    private final BaseDevice target;

    @Override
    public final void onDateSet(final DatePickerDialog dialog, final int year, final int month, final int day, final int yearEnd, final int monthEnd, final int dayEnd) {
        final DatePattern selectedDate = new DatePattern();

        selectedDate.setDayOfMonth(day);
        // The picker's month is shifted up by one before storing, so a picked month of 0 is stored
        // as 1.
        selectedDate.setMonth(month + 1);
        selectedDate.setFullYear(year);

        ((DateDevice) target).setDate(selectedDate);
    }

    public DatePickedListener(final BaseDevice target) {
        this.target = target;
    }

}
