/*
 * Handles the event list's "Add new" button by opening a chooser of five rule types, whose
 * selection goes to EventTypeClickListener, and then closing the event list dialog. The list is
 * closed only after the chooser is shown. CalendarDialogs.currentDialog is then cleared, so
 * showEventList does not try to dismiss that dialog again.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.schedule.event.EventScheduleDevice;

final class AddEventListener implements MaterialDialog.SingleButtonCallback {
    private final Context context;
    private final EventScheduleDevice device;

    AddEventListener(Context context, EventScheduleDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The item order here must match the switch indices in EventTypeClickListener: 0 day, 1
        // date range, 2 free date, 3 free range, 4 day of week.
        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.select_type_of_new_event)
                .items(
                        context.getString(R.string.day),
                        context.getString(R.string.date_range),
                        context.getString(R.string.free_date),
                        context.getString(R.string.free_range),
                        context.getString(R.string.day_of_week)
                ).itemsCallback(
                        new EventTypeClickListener(context, device)
                )
                .neutralText(R.string.cancel)
                .onNeutral(new ControllerActionListenerB(context, device)));
        materialDialog.dismiss();
        CalendarDialogs.currentDialog = null;
    }
}
