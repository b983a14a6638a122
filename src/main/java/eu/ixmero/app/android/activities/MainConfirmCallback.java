/*
 * Dialog button callback, shared as a single instance, that on any click calls the static
 * MainActivity.reloadForUpdate.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class MainConfirmCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * It keeps no activity or other state, so one instance can serve every dialog that uses it.
     */
    private static final MainConfirmCallback instance = new MainConfirmCallback();

    private MainConfirmCallback() {
        super();
    }

    public static MaterialDialog.SingleButtonCallback instance() {
        return MainConfirmCallback.instance;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        MainActivity.reloadForUpdate();
    }
}
