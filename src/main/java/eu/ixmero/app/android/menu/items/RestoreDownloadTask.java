/*
 * Background fetch of a backup by id, started on a new thread from RestoreMenuItem's input dialog.
 * On success it closes the wait and input dialogs, switches each config id to its raw form, builds
 * an HTML-styled entry per config and posts RestoreSelectTask to the UI thread with the current
 * local id set. On failure it logs the message and shows a toast, leaving the input dialog open so
 * another id can be entered.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.api2.Backups;
import eu.ixmero.cloudaccess.api2.CloudBackupStatus;
import eu.ixmero.cloudaccess.api2.ConfigBackup;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import java.util.List;

final class RestoreDownloadTask implements Runnable {

    private final RestoreMenuItem menuItem;
    private final String backupId;
    private final MaterialDialog waitDialog;
    private final MaterialDialog inputDialog;
    private final Context context;

    private RestoreDownloadTask(final RestoreMenuItem menuItem, final String backupId,
            final MaterialDialog waitDialog, final MaterialDialog inputDialog,
            final Context context) {
        this.menuItem = menuItem;
        this.backupId = backupId;
        this.waitDialog = waitDialog;
        this.inputDialog = inputDialog;
        this.context = context;
    }

    public static Runnable create(final RestoreMenuItem menuItem, final String backupId,
            final MaterialDialog waitDialog, final MaterialDialog inputDialog,
            final Context context) {
        return new RestoreDownloadTask(menuItem, backupId, waitDialog, inputDialog, context);
    }

    @Override
    public final void run() {
        final CloudBackupStatus status = Backups.getBackup(this.backupId);
        // The wait dialog closes on both outcomes; the input dialog closes only on success.
        this.waitDialog.dismiss();
        if (status.isSuccess()) {
            this.inputDialog.dismiss();

            final List<ConfigBackup> configs = status.configs;
            final CharSequence[] sequence = new CharSequence[configs.size()];
            for (int i = 0; i < configs.size(); i++) {
                // The original id is kept because the entry text shows its cloud form, while the
                // stored entry switches to the raw form that later steps compare with local ids
                // and save under.
                final String internId = configs.get(i).configId;
                configs.get(i).configId = DeviceIds.toRawId(internId);
                final String label = configs.get(i).label;
                // The entry text is the label, if any, then a line break and the cloud id in small
                // type; with no label only the small id line appears.
                sequence[i] = new HtmlSpanner().fromHtml(
                        (label != null ? label + "<br>" : "") + "<small>" + DeviceIds.toCloudId(internId) + "</small>");
            }
            // The selection dialog is built on the UI thread; sequence and configs share indices,
            // which RestoreChoiceCallback relies on.
            UiThread.runOnUiThread(
                    RestoreSelectTask.create(this.menuItem, this.context, sequence, configs, ConfigUtils.getConfigIdSet()));

        } else {
            AppLog.error("Error downloading backup: " + status.getMessage());
            ToastUtils.showToastFromContext(this.context, R.string.can_t_dowload_backup);
        }
    }

}
