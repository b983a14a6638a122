/*
 * A button callback holding a context and a schedule device. Its click ignores the dialog and
 * action it receives and calls CalendarDialogs.showEventList for that device.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class ControllerActionListenerD implements MaterialDialog.SingleButtonCallback {
    private final Context context;
    private final EventScheduleDevice controller;

    ControllerActionListenerD(Context context, EventScheduleDevice controller) {
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        CalendarDialogs.showEventList(this.context, this.controller);
    }

}
