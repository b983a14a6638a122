/*
 * A callback that keeps only the start picker and passes it, with the event, context and device,
 * to CalendarDialogs.saveDateEvent. No end date reaches that call.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.views.ClimatixDatePickerView;
import eu.ixmero.schedule.event.EventScheduleDevice;
import eu.ixmero.schedule.event.ScheduleEvent;

final class DateRangeResetListener implements MaterialDialog.SingleButtonCallback {
    private final ScheduleEvent rangeState;
    private final ClimatixDatePickerView startPicker;
    private final Context context;
    private final EventScheduleDevice controller;

    DateRangeResetListener(ScheduleEvent rangeState, ClimatixDatePickerView startPicker, Context context, EventScheduleDevice controller) {
        this.rangeState = rangeState;
        this.startPicker = startPicker;
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // startPicker is passed as the view itself, so saveDateEvent sees its state at click time,
        // not at construction.
        CalendarDialogs.saveDateEvent(this.rangeState, this.startPicker, this.context, this.controller);
    }
}
