/*
 * Runnable that carries everything BackupMenuItem.runBackup needs, so the backup can be started
 * later on whatever thread runs it. That is a backup id, a values array, the dialog and a wait
 * dialog.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.MaterialDialog;

final class BackupShowDialogTask implements Runnable {

    private final BackupMenuItem backupMenuItem;
    private final String backupId;
    private final String[] values;
    private final MaterialDialog dialog;
    private final MaterialDialog waitDialog;

    /**
     * Private constructor; callers go through create, which exposes only the Runnable interface.
     */
    private BackupShowDialogTask(
            final BackupMenuItem backupMenuItem, final String backupId, final String[] values,
            final MaterialDialog dialog, final MaterialDialog waitDialog) {

        this.backupMenuItem = backupMenuItem;
        this.backupId = backupId;
        this.values = values;
        this.dialog = dialog;
        this.waitDialog = waitDialog;
    }

    public static Runnable create(
            final BackupMenuItem backupMenuItem, final String backupId, final String[] values,
            final MaterialDialog dialog, final MaterialDialog waitDialog) {
        return new BackupShowDialogTask(backupMenuItem, backupId, values, dialog, waitDialog);
    }

    @Override
    public final void run() {
        // The five values were fixed at creation, so run takes no input and can be handed to any
        // executor or thread.
        this.backupMenuItem.runBackup(this.backupId, this.values, this.dialog, this.waitDialog);
    }
}
