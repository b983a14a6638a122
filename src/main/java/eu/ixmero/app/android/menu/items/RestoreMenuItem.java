/*
 * Menu entry that opens the restore flow: a non-cancelable input dialog asks for a backup id, then
 * a wait dialog stays up while RestoreDownloadTask fetches the backup on a new thread.
 * downloadConfigs is the later step, reached from the selection and overwrite callbacks. It swaps
 * the open dialog for a wait dialog and runs RestoreApplyTask on another thread.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.cloudaccess.api2.ConfigBackup;

import java.util.List;

public class RestoreMenuItem extends BaseMenuItem {

    public RestoreMenuItem(final Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.restore_backup;
    }

    @Override
    public final boolean onSelect() {

        final RestoreMenuItem item = this;

        new AnalogDialog.AnalogDialogBuilder(this.context)
        .title(R.string.restore_your_backup)
        .input(R.string.enter_your_backup_id, 0, false, (d, s) -> {
            ViewUtils.hideKeyboard(item.context, d.getInputEditText());
            final MaterialDialog waitDialog = new AnalogDialog.AnalogDialogBuilder(item.context)
            .title(R.string.wait_please)
            .progress(true, 0)
            .progressIndeterminateStyle(true)
            .cancelable(false).show();
            new Thread(RestoreDownloadTask.create(item, s.toString(), waitDialog, d, item.context)).start();
        })
        .positiveText(R.string.restore_backup)
        .neutralText(R.string.cancel)
        .onNeutral(new RestoreCancelCallback(this))
        .cancelable(false)
        .autoDismiss(false).inputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS).show();

        // Returning true reports the selection as handled.
        return true;
    }

    /**
     * Shows a wait dialog and restores the given configurations on a background thread.
     */
    static void downloadConfigs(final Context context, final List<ConfigBackup> configs, final MaterialDialog d1) {
        final MaterialDialog waitDialog = new AnalogDialog.AnalogDialogBuilder(context)
                .title(R.string.wait_please)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false).show();
        // The caller's dialog is dismissed only after the wait dialog is shown, so a dialog stays
        // visible throughout.
        d1.dismiss();
        new Thread(RestoreApplyTask.create(configs, context, waitDialog)).start();
    }


}
