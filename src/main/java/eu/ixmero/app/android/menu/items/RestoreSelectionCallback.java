/*
 * Stateless singleton multi-choice listener that enables the restore button only while at least
 * one item is checked, reading the selection from the dialog.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class RestoreSelectionCallback implements MaterialDialog.ListCallbackMultiChoice {

    private static final RestoreSelectionCallback INSTANCE = new RestoreSelectionCallback();

    private RestoreSelectionCallback() {
        super();
    }

    public static MaterialDialog.ListCallbackMultiChoice getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean onSelection(final MaterialDialog dialog, final Integer[] which,
            final CharSequence[] text) {
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(dialog.getSelectedIndices().length > 0);
        // Returning true accepts every toggle, so the check change always goes through.
        return true;
    }
}
