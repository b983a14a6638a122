/*
 * Acts on the choice made in the rule-type chooser. The first two entries open a date range picker
 * fragment through DialogFragmentActivity. The other three open the single-date, two-step range or
 * day-of-week picker from CalendarDialogs with a null event, meaning a new rule. An index outside
 * 0 to 4 does nothing.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.DialogFragmentActivity;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.schedule.event.EventScheduleDevice;

import java.util.Calendar;

final class EventTypeClickListener implements MaterialDialog.ListCallback {
    private final Context context;
    private final EventScheduleDevice device;

    EventTypeClickListener(Context context, EventScheduleDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int index, CharSequence text) {
        switch (index) {
            case (0):
                // The picker opens on today's date; Calendar.MONTH is zero-based, like the picker
                // months that addPickedRange and addPickedDay convert.
                Calendar calendar = Calendar.getInstance();
                String fr = context.getString(R.string.select_day);
                String to = context.getString(R.string.to);
                // Entry 0 differs from entry 1 only in the selection listener, the boolean
                // argument, the first label (select day instead of from) and the dismiss listener.
                com.borax12.materialdaterangepicker.date.DatePickerDialog rangePickerDialog = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(RangeSelectedListenerB.getInstance(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        true,
                        fr,
                        to);
                // On dismiss, this entry uses the listener made by DialogDismissListener.create
                // with the same context and device.
                rangePickerDialog.setOnDismissListener(DialogDismissListener.create(context, device));
                ThemeManager.styleDatePicker(rangePickerDialog);

                DialogFragmentActivity.show(context, rangePickerDialog);
                break;
            case (1):
                calendar = Calendar.getInstance();
                fr = context.getString(R.string.from);
                to = context.getString(R.string.to);
                com.borax12.materialdaterangepicker.date.DatePickerDialog rangePickerDialog2 = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(RangeSelectedListenerA.getInstance(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        false,
                        fr,
                        to);
                // Case 1 reopens the rule list on dismiss through CalendarDialogs.EventListReopenListener.
                rangePickerDialog2.setOnDismissListener(new CalendarDialogs.EventListReopenListener(context, device));
                ThemeManager.styleDatePicker(rangePickerDialog2);

                DialogFragmentActivity.show(context, rangePickerDialog2);
                break;
            case (2):
                // Null stands for a new rule: the date and range pickers then open on today, and
                // the day-of-week picker opens on an empty pattern and appends the rule on save.
                CalendarDialogs.showDatePicker(context, device, null);
                break;
            case (3):
                CalendarDialogs.showRangePicker(context, device, null);
                break;
            case (4):
                CalendarDialogs.showWeekAndDayPicker(context, device, null);
                break;
        }
    }
}
