/*
 * Keeps a context and a schedule device, and on click opens the CalendarDialogs event list for
 * that device, the same as the other ControllerActionListener variants.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class ControllerActionListenerB implements MaterialDialog.SingleButtonCallback {
    private final Context context;
    private final EventScheduleDevice controller;

    ControllerActionListenerB(Context context, EventScheduleDevice controller) {
        this.context = context;
        this.controller = controller;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction action) {
        CalendarDialogs.showEventList(this.context, this.controller);
    }

}
