/*
 * A button callback that opens the event list for the stored schedule device. The clicked dialog
 * and the action are ignored, so it acts the same whatever button it is attached to.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class ControllerActionListener implements MaterialDialog.SingleButtonCallback {

    private final Context context;
    private final EventScheduleDevice controller;

    ControllerActionListener(Context context, EventScheduleDevice controller) {
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        CalendarDialogs.showEventList(this.context, this.controller);
    }
}
