/*
 * An OK-button callback that passes the stored event index, context, device and dialog to
 * CalendarDialogs.editEvent.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class OkActionListener implements MaterialDialog.SingleButtonCallback {

    private final int index;
    private final Context context;
    private final EventScheduleDevice controller;
    private final MaterialDialog dialog;

    OkActionListener(int index, Context context, EventScheduleDevice controller, MaterialDialog dialog) {
        this.index = index;
        this.context = context;
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        // The callback's own dialog parameter is ignored; this.dialog is the one stored at
        // construction.
        CalendarDialogs.editEvent(this.index, this.context, this.controller, this.dialog);
    }
}
