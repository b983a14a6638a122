/*
 * Cancel handler for the rule list. Clearing eventsChanged makes the next showEventList reload
 * rules from the device, which discards unsaved edits. One stateless instance is shared.
 */
package eu.ixmero.app.android.dialogs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissListener implements MaterialDialog.SingleButtonCallback {
    private static final DismissListener INSTANCE = new DismissListener();

    private DismissListener() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        CalendarDialogs.eventsChanged = false;
        materialDialog.dismiss();
        CalendarDialogs.currentDialog = null;
    }
}
