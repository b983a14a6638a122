/*
 * Stateless singleton multi-choice listener that lets the static
 * BackupMenuItem.onBackupSelectionChanged decide, from the dialog alone, whether a selection
 * change is accepted.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.MaterialDialog;

final class BackupSelectionCallback implements MaterialDialog.ListCallbackMultiChoice {

    private static final BackupSelectionCallback INSTANCE = new BackupSelectionCallback();

    private BackupSelectionCallback() {
        super();
    }

    public static MaterialDialog.ListCallbackMultiChoice getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean onSelection(final MaterialDialog d, final Integer[] which,
            final CharSequence[] text) {
        // The indices and texts are dropped; the handler reads the selection from the dialog
        // itself.
        return BackupMenuItem.onBackupSelectionChanged(d);
    }
}
