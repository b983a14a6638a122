/*
 * Save handler for the rule list: it writes the working events to the device only when
 * eventsChanged is set, then clears the flag. It always closes the list and resets currentDialog,
 * so an unchanged list closes without a write.
 */
package eu.ixmero.app.android.dialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class SaveListener implements MaterialDialog.SingleButtonCallback {
    private final EventScheduleDevice device;

    SaveListener(EventScheduleDevice device) {
        this.device = device;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        if (CalendarDialogs.eventsChanged) {
            device.setEvents(CalendarDialogs.events);
            CalendarDialogs.eventsChanged = false;
        }
        materialDialog.dismiss();
        CalendarDialogs.currentDialog = null;
    }
}
