/*
 * A save callback for a date-range dialog. It keeps the event being edited, both date pickers, the
 * context and the schedule device, and on click passes them all to CalendarDialogs.saveRangeEvent.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.views.ClimatixDatePickerView;
import eu.ixmero.schedule.event.EventScheduleDevice;
import eu.ixmero.schedule.event.ScheduleEvent;

final class DateRangeApplyListener implements MaterialDialog.SingleButtonCallback {

    /**
     * The event object is passed on by reference, so any change saveRangeEvent makes to it acts on
     * the caller's instance.
     */
    private final ScheduleEvent rangeState;
    private final ClimatixDatePickerView startPicker;
    private final ClimatixDatePickerView endPicker;
    private final Context context;
    private final EventScheduleDevice controller;

    DateRangeApplyListener(ScheduleEvent rangeState, ClimatixDatePickerView startPicker, ClimatixDatePickerView endPicker, Context context, EventScheduleDevice controller) {
        this.rangeState = rangeState;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The picker views are passed, not their values, so anything saveRangeEvent reads from
        // them reflects the state at click time.
        CalendarDialogs.saveRangeEvent(this.rangeState, this.startPicker, this.endPicker, this.context, this.controller);
    }
}
