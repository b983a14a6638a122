/*
 * Continue-button handler of the overwrite confirmation that starts
 * RestoreMenuItem.downloadConfigs with the configs chosen earlier.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

final class RestoreConfirmCallback implements MaterialDialog.SingleButtonCallback {

    private final RestoreMenuItem menuItem;
    private final Context context;
    private final List configs;
    private final MaterialDialog dialog;

    RestoreConfirmCallback(final RestoreMenuItem menuItem, final Context context,
            final List configs, final MaterialDialog dialog) {
        this.menuItem = menuItem;
        this.context = context;
        this.configs = configs;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final MaterialDialog d,
            final DialogAction which) {
        // Hands over the stored selection dialog rather than the clicked confirmation d, so the
        // selection list is the dialog that downloadConfigs dismisses.
        RestoreMenuItem.downloadConfigs(this.context, this.configs, this.dialog);
    }
}
