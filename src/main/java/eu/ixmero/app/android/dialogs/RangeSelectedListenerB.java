/*
 * A shared, stateless range-picker listener that keeps only the start date. The start year, month
 * and day go to CalendarDialogs.addPickedDay, and the three end values are dropped.
 */
package eu.ixmero.app.android.dialogs;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;

final class RangeSelectedListenerB implements DatePickerDialog.OnDateSetListener {
    private static final RangeSelectedListenerB instance = new RangeSelectedListenerB();

    private RangeSelectedListenerB() {
    }

    public static DatePickerDialog.OnDateSetListener getInstance() {
        return instance;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthOfYearStart, int dayOfMonthStart, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        CalendarDialogs.addPickedDay(yearStart, monthOfYearStart, dayOfMonthStart);
    }
}
