/*
 * Dialog button callback that, on click, hands the status captured at construction to
 * BackupMenuItem.copyBackupId; the clicked dialog and the button that fired are ignored.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.cloudaccess.api2.CloudBackupStatus;

final class BackupDismissCallback implements MaterialDialog.SingleButtonCallback {

    private final BackupMenuItem backupMenuItem;
    private final CloudBackupStatus status;

    /**
     * Each instance holds one status, so a new callback is needed for each status.
     */
    BackupDismissCallback(final BackupMenuItem backupMenuItem, final CloudBackupStatus status) {
        this.backupMenuItem = backupMenuItem;
        this.status = status;
    }

    @Override
    public final void onClick(final MaterialDialog d,
            final DialogAction which) {
        this.backupMenuItem.copyBackupId(this.status);
    }
}
