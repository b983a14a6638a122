/*
 * UI-thread step of a restore that shows a multi-choice list of the downloaded backups.
 * RestoreSelectionCallback toggles the restore button as the selection changes, and the neutral
 * button simply closes the list. The positive button hands the choice to RestoreChoiceCallback
 * along with the backups and the local id set. The dialog cannot be cancelled and does not close
 * itself on button presses.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;

import java.util.List;
import java.util.Set;

final class RestoreSelectTask implements Runnable {

    private final RestoreMenuItem menuItem;
    private final Context context;
    private final CharSequence[] sequences;
    private final List configs;
    private final Set ids;

    private RestoreSelectTask(final RestoreMenuItem menuItem, final Context context,
            final CharSequence[] sequences, final List configs, final Set ids) {
        this.menuItem = menuItem;
        this.context = context;
        this.sequences = sequences;
        this.configs = configs;
        this.ids = ids;
    }

    public static Runnable create(final RestoreMenuItem menuItem, final Context context,
            final CharSequence[] sequences, final List configs, final Set ids) {
        return new RestoreSelectTask(menuItem, context, sequences, configs, ids);
    }

    @Override
    public final void run() {
        // alwaysCallMultiChoiceCallback makes the selection listener run on every toggle rather
        // than only on the positive press, which keeps the button state current; no item starts
        // checked.
        final MaterialDialog d = new AnalogDialog.AnalogDialogBuilder(
                this.context)
                .title(R.string.select_configurations_to_restore).alwaysCallMultiChoiceCallback()
                .items(this.sequences).itemsCallbackMultiChoice(new Integer[0], RestoreSelectionCallback.getInstance())
                .neutralText(R.string.cancel).onNeutral(DialogDismissCallback.getInstance())
                .positiveText(R.string.restore_backup)
                .onPositive(new RestoreChoiceCallback(
                        this.menuItem, this.configs, this.ids, this.context))
                .cancelable(false).autoDismiss(false)
                .build();
        // Disabled before showing because nothing is checked yet and the listener runs only once
        // the user toggles an item; this needs build rather than show above.
        d.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        d.show();
    }
}
