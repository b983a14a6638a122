/*
 * Button callback that starts a backup through BackupMenuItem.startBackup, passing the id and
 * values fixed at construction along with the dialog whose button was pressed.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class BackupInputCallback implements MaterialDialog.SingleButtonCallback {

    private final BackupMenuItem backupMenuItem;
    private final String backupId;
    private final String[] values;

    BackupInputCallback(final BackupMenuItem backupMenuItem, final String backupId, final String[] values) {
        this.backupMenuItem = backupMenuItem;
        this.backupId = backupId;
        this.values = values;
    }

    @Override
    public final void onClick(final MaterialDialog d,
            final DialogAction which) {
        // Passing d rather than a stored dialog lets startBackup act on whichever dialog fired the
        // click.
        this.backupMenuItem.startBackup(this.backupId, this.values, d);
    }
}
