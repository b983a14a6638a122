/*
 * Runnable that defers a call to BackupMenuItem.onBackupFinished, with a dialog and backup status
 * bound at creation, so the call can be posted to another thread or queue and run later.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.cloudaccess.api2.CloudBackupStatus;

final class BackupButtonStateTask implements Runnable {

    private final BackupMenuItem backupMenuItem;
    private final MaterialDialog dialog;
    private final CloudBackupStatus status;

    /**
     * Private, so instances come only from create, which returns the plain Runnable type.
     */
    private BackupButtonStateTask(final BackupMenuItem backupMenuItem,
            final MaterialDialog dialog, final CloudBackupStatus status) {
        this.backupMenuItem = backupMenuItem;
        this.dialog = dialog;
        this.status = status;
    }

    public static Runnable create(final BackupMenuItem backupMenuItem,
            final MaterialDialog dialog, final CloudBackupStatus status) {
        return new BackupButtonStateTask(backupMenuItem, dialog, status);
    }

    @Override
    public final void run() {
        // All logic is in onBackupFinished, which receives the status as captured at creation.
        this.backupMenuItem.onBackupFinished(this.dialog, this.status);
    }
}
