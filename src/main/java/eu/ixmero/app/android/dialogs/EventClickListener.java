/*
 * Handles a tap on a rule in the list by opening an action dialog titled with that rule's
 * description, offering Edit, Delete and Cancel.
 */
package eu.ixmero.app.android.dialogs;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DateTimeUtils;
import eu.ixmero.schedule.event.EventScheduleDevice;

final class EventClickListener implements MaterialDialog.ListCallback {
    private final Context context;
    private final EventScheduleDevice device;

    EventClickListener(Context context, EventScheduleDevice device) {
        this.context = context;
        this.device = device;
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, final int index, CharSequence text) {
        // The tapped index can be used to read CalendarDialogs.events because showEventList built
        // the list items from that list in order. The index and the list dialog go to both the
        // edit listener and the delete listener.
        ThemeManager.showDialogFromBuilder(new AnalogDialog.AnalogDialogBuilder(context)
                .title(DateTimeUtils.describeRule(context, CalendarDialogs.events.get(index)))
                .content(R.string.what_do_you_wish_to_do_)
                .positiveText(R.string.edit)
                .onPositive(new OkActionListener(index, context, device, materialDialog))
                .negativeText(R.string.delete)
                .onNegative(new CancelActionListener(index, context, materialDialog, device))
                .neutralText(R.string.cancel));
    }
}
