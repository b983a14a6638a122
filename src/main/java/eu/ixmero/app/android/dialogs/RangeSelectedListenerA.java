/*
 * A single shared, stateless listener that forwards both ends of a picked date range, six year,
 * month and day values, unchanged to CalendarDialogs.addPickedRange.
 */
package eu.ixmero.app.android.dialogs;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;

final class RangeSelectedListenerA implements DatePickerDialog.OnDateSetListener {

    /**
     * The listener holds no fields, so this one instance serves every picker.
     */
    private static final RangeSelectedListenerA instance = new RangeSelectedListenerA();

    private RangeSelectedListenerA() {

    }

    public static DatePickerDialog.OnDateSetListener getInstance() {
        return instance;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthOfYearStart, int dayOfMonthStart, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        CalendarDialogs.addPickedRange(yearStart, monthOfYearStart, dayOfMonthStart, yearEnd, monthOfYearEnd, dayOfMonthEnd);
    }
}
