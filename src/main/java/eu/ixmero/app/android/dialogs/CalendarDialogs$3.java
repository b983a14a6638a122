package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import eu.ixmero.schedule.event.EventScheduleDevice;

/**
 * When the observed dialog closes, the rule list for the same device is shown again.
 */
final class CalendarDialogs$3 implements DialogInterface.OnDismissListener {
    final Context context;
    final EventScheduleDevice device;

    CalendarDialogs$3(Context context, EventScheduleDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        CalendarDialogs.showEventList(context, device);
    }
}
