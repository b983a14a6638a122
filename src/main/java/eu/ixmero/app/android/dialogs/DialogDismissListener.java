/*
 * A dismiss hook that reopens the stored device's event list whenever the dialog closes, whatever
 * closed it, by calling CalendarDialogs.showEventList.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import eu.ixmero.schedule.event.EventScheduleDevice;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    private final Context context;
    private final EventScheduleDevice controller;

    private DialogDismissListener(Context context, EventScheduleDevice controller) {
        this.context = context;
        this.controller = controller;
    }

    /**
     * This factory is the only way to build one, since the constructor is private.
     */
    public static DialogInterface.OnDismissListener create(Context context, EventScheduleDevice controller) {
        return new DialogDismissListener(context, controller);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        CalendarDialogs.showEventList(this.context, this.controller);
    }

}
