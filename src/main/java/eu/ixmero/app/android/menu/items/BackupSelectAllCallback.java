/*
 * Stateless singleton button callback that routes a click to the static
 * BackupMenuItem.onSelectAllClicked with the dialog that fired it; the button identity is ignored.
 */
package eu.ixmero.app.android.menu.items;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class BackupSelectAllCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * One shared instance is enough because the callback holds no state.
     */
    private static final BackupSelectAllCallback INSTANCE = new BackupSelectAllCallback();

    private BackupSelectAllCallback() {
        super();
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onClick(final MaterialDialog dialog,
            final DialogAction which) {
        BackupMenuItem.onSelectAllClicked(dialog);
    }
}
