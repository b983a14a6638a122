/*
 * Menu entry that backs up stored configurations to the cloud. onSelect takes a token from the
 * first configuration that has one and lists every configuration in a multi-choice dialog. That
 * dialog's Continue button stays disabled until something is picked, and Continue hands the choice
 * to startBackup. startBackup shows a blocking wait dialog and runs runBackup on a new thread,
 * which builds ConfigBackup objects, uploads them with that single token and posts the result back
 * to the UI thread. onBackupFinished then shows either the server message or the new backup id,
 * which copyBackupId puts on the clipboard.
 */
package eu.ixmero.app.android.menu.items;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.api2.Backups;
import eu.ixmero.cloudaccess.api2.CloudBackupStatus;
import eu.ixmero.cloudaccess.api2.ConfigBackup;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.DeviceIds;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BackupMenuItem extends BaseMenuItem {
    public BackupMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.backup;
    }

    @Override
    public final boolean onSelect() {
        Set<String> cloudserverIds = ConfigUtils.getConfigIdSet();

        // The array fixes one order for the set, so dialog row i always refers to ids[i] later in
        // runBackup.
        String[] ids = cloudserverIds.toArray(new String[cloudserverIds.size()]);
        CharSequence[] descriptions = new CharSequence[ids.length];
        String token = null;
        // Only the first configuration with a non-null token supplies it, and that one token is
        // used for the whole backup, whichever configurations are selected.
        for (String id : ids) {
            if (ConfigUtils.getToken(id) != null) {
                token = ConfigUtils.getToken(id);
                break;
            }
        }

        // With no token, or an empty one, no dialog appears and the selection is reported as not
        // handled.
        if (token != null && !token.isEmpty()) {
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                String desc = ConfigUtils.getConfigDescription(id);
                String cloudId = DeviceIds.toCloudId(id);

                // Each row shows the description, if there is one, above the cloud id in small
                // text; a configuration without a description shows only the id.
                descriptions[i] = new HtmlSpanner().fromHtml((desc != null ? desc + "<br>" : "") + "<small>" + cloudId + "</small>");
            }

            // Copied into an effectively final local so the positive-button lambda can capture it.
            final String backupToken = token;
            MaterialDialog dialog = new AnalogDialog.AnalogDialogBuilder(context).title(R.string.select_configurations_to_back_up)
                    .items(descriptions).alwaysCallMultiChoiceCallback().itemsCallbackMultiChoice(new Integer[0], BackupSelectionCallback.getInstance()).positiveText(R.string.continue_)
                    .onPositive((selectionDialog, which) -> startBackup(backupToken, ids, selectionDialog)).negativeText(R.string.cancel).cancelable(false).build();
            // Starts disabled because the preselection array is empty.
            // alwaysCallMultiChoiceCallback runs the selection callback on every toggle, which is
            // what lets the button be enabled later.
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            dialog.show();
        } else {
            ToastUtils.showToastFromContext(context, R.string.please_load_any_configuration_first);
            return false;
        }
        return true;
    }

    /**
     * Returns true so the toggled selection is accepted. The button follows the count of checked
     * rows, so unchecking the last row disables it again.
     */
    static boolean onBackupSelectionChanged(MaterialDialog selectionDialog) {
        // the positive button is only enabled while at least one configuration is selected
        selectionDialog.getActionButton(DialogAction.POSITIVE).setEnabled(selectionDialog.getSelectedIndices().length > 0);
        return true;
    }

    static void onSelectAllClicked(MaterialDialog selectionDialog) {
        // selecting all runs the multi-choice callback, which enables the positive button
        selectionDialog.selectAllIndices();
    }

    void startBackup(String token, String[] ids, MaterialDialog selectionDialog) {
        // The wait dialog is created on the calling UI thread before the worker starts, so it is
        // visible for the whole upload and the worker's posted callbacks can dismiss it.
        MaterialDialog waitDialog = new AnalogDialog.AnalogDialogBuilder(context).title(R.string.wait_please).progress(true, 0).progressIndeterminateStyle(true)
                .cancelable(false).show();
        new Thread(() -> runBackup(token, ids, selectionDialog, waitDialog)).start();
    }

    // runs on a background thread
    void runBackup(String token, String[] ids, MaterialDialog selectionDialog, MaterialDialog waitDialog) {
        try {
            // Indices come from the selection dialog closed by Continue and refer to positions in
            // ids.
            Integer[] selected = selectionDialog.getSelectedIndices();
            CloudBackupStatus status;
            // If nothing is selected or there are no ids, no request is sent and status stays
            // null.
            if (ids != null && selected != null && selected.length != 0 && ids.length != 0) {
                List<ConfigBackup> backups = new ArrayList<>();
                for (Integer index : selected) {
                    ConfigBackup backup = ConfigUtils.createBackup(ids[index.intValue()]);
                    // Configurations for which createBackup returns null are left out, so the
                    // upload can hold fewer entries than were selected.
                    if (backup != null) {
                        backups.add(backup);
                    }
                }
                status = Backups.createBackup(token, backups);
            } else {
                status = null;
            }
            // Dialogs and toasts have to be touched on the UI thread, so the result is posted
            // there rather than handled on this worker.
            UiThread.runOnUiThread(() -> onBackupFinished(waitDialog, status));
        } catch (Exception e) {
            AppLog.error("Error while generating backup", e);
            UiThread.runOnUiThread(() -> {
                waitDialog.dismiss();
                ToastUtils.showToastFromContext(context, R.string.error_while_generating_backup);
            });
        }
    }

    void onBackupFinished(MaterialDialog waitDialog, CloudBackupStatus status) {
        waitDialog.dismiss();
        // On failure the server's message is shown as a toast and no result dialog opens.
        if (!status.isSuccess()) {
            ToastUtils.showToastText(context, status.getMessage());
            return;
        }
        // autoDismiss(false) keeps the dialog open after Copy so the id stays visible; only Cancel
        // closes it, through its explicit dismiss.
        new AnalogDialog.AnalogDialogBuilder(context).title(R.string.backup_successful)
                .content(Html.fromHtml(context.getResources().getString(R.string.your_backup_id) + ":<br><big>"
                        + status.id + "</big>")).positiveText(R.string.copy).negativeText(R.string.cancel).cancelable(false)
                .onPositive((resultDialog, which) -> copyBackupId(status)).onNegative((resultDialog, which) -> resultDialog.dismiss())
                .autoDismiss(false).show();
    }

    void copyBackupId(CloudBackupStatus status) {
        // The clip label comes from a string resource and the clip text is the raw backup id. Any
        // exception here is logged and reported with a toast.
        try {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(context.getResources()
                            .getString(R.string.ixmero_cloud_backup), status.id));
            ToastUtils.showToastFromContext(context, R.string.backup_id_copied_to_clipboard);
        } catch (Exception e) {
            AppLog.error("Error copying to clipboard", e);
            ToastUtils.showToastFromContext(context, R.string.error_copying_to_clipboard);
        }
    }
}
