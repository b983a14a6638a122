/*
 * Positive-button handler of the restore selection list that collects the checked backups and
 * decides whether to ask before overwriting. If any chosen config id is already in the local id
 * set, an overwrite dialog is shown whose continue button runs RestoreConfirmCallback. Otherwise
 * RestoreMenuItem.downloadConfigs starts right away. Both paths reach the same download, with the
 * selection dialog passed on to be dismissed.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.cloudaccess.api2.ConfigBackup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class RestoreChoiceCallback implements MaterialDialog.SingleButtonCallback {
    private final RestoreMenuItem menuItem;
    /**
     * Backups in list order, matching the selection dialog's item indices.
     */
    private final List configs;
    /**
     * Config ids already stored locally, taken when the selection dialog was created.
     */
    private final Set ids;
    private final Context context;

    RestoreChoiceCallback(final RestoreMenuItem menuItem, final List configs, final Set ids,
            final Context context) {
        this.menuItem = menuItem;
        this.configs = configs;
        this.ids = ids;
        this.context = context;
    }

    @Override
    public final void onClick(final MaterialDialog d,
            final DialogAction which) {
        final List<ConfigBackup> configs = new ArrayList<ConfigBackup>();
        final Integer[] indices = d.getSelectedIndices();
        boolean overwrite = false;
        // Indices map straight into configs because the dialog items were built from this list in
        // the same order: indices [0, 2] select the first and third backups.
        for (final Integer index : indices) {
            configs.add((ConfigBackup) this.configs.get(index));
            // One match is enough to require confirmation; the loop still runs to collect every
            // selected entry.
            if (this.ids.contains(((ConfigBackup) this.configs.get(index)).configId)) {
                overwrite = true;
            }
        }
        if (overwrite) {
            // The neutral button gets no handler here, and nothing on this path dismisses the
            // selection dialog d.
            new AnalogDialog.AnalogDialogBuilder(
                    this.context)
                    .title(R.string.overwrite_).content(R.string.some_configurations_will_be_overwritten___)
                    .positiveText(R.string.continue_).neutralText(R.string.cancel)
                    .onPositive(new RestoreConfirmCallback(this.menuItem, this.context, configs, d)).show();
        } else {
            RestoreMenuItem.downloadConfigs(this.context, configs, d);
        }
    }
}
