/*
 * Links a dialog button to event deletion. The listener stores an event index, a context, a dialog
 * and a schedule device, and on click passes all four to CalendarDialogs.deleteEvent.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class CancelActionListener implements MaterialDialog.SingleButtonCallback {

    private final int index;
    private final Context context;
    private final MaterialDialog dialog;
    private final EventScheduleDevice controller;

    CancelActionListener(int index, Context context, MaterialDialog dialog, EventScheduleDevice controller) {
        this.index = index;
        this.context = context;
        this.dialog = dialog;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The dialog passed on is the one stored at construction. The dialog argument this
        // callback receives is not used.
        CalendarDialogs.deleteEvent(this.index, this.context, this.dialog, controller);
    }
}
