/*
 * On any click, reopens the stored schedule device's event list through
 * CalendarDialogs.showEventList. Neither the clicked dialog nor the action changes the result.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class ControllerActionListenerC implements MaterialDialog.SingleButtonCallback {
    private final Context context;
    private final EventScheduleDevice controller;

    ControllerActionListenerC(Context context, EventScheduleDevice controller) {
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        CalendarDialogs.showEventList(this.context, this.controller);
    }

}
