/*
 * A callback that moves on to the end-of-range step by calling CalendarDialogs.showRangeEndPicker
 * with the stored context, event, device and end picker.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.views.ClimatixDatePickerView;
import eu.ixmero.schedule.event.EventScheduleDevice;
import eu.ixmero.schedule.event.ScheduleEvent;

final class DateRangeSelectListener implements MaterialDialog.SingleButtonCallback {
    private final Context context;
    private final ScheduleEvent rangeState;
    private final EventScheduleDevice controller;
    private final ClimatixDatePickerView endPicker;

    DateRangeSelectListener(Context context, ScheduleEvent rangeState, EventScheduleDevice controller, ClimatixDatePickerView endPicker) {
        this.context = context;
        this.rangeState = rangeState;
        this.controller = controller;
        this.endPicker = endPicker;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The arguments follow the constructor's order. The clicked dialog itself is not passed
        // on.
        CalendarDialogs.showRangeEndPicker(this.context, this.rangeState, this.controller, this.endPicker);
    }
}
