/*
 * A single shared, stateless dialog button callback that closes whichever dialog invoked it, so
 * dialogs can reuse it rather than build their own dismiss handlers.
 */
package eu.ixmero.app.android.managers;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Callback to allow dismissing a dialog.
 */
public final class DismissCallback implements MaterialDialog.SingleButtonCallback {

    private static final DismissCallback INSTANCE = new DismissCallback();

    @Override
    public void onClick(@NonNull final MaterialDialog materialDialog, @NonNull final DialogAction dialogAction) {
        // Dismisses for every action, because the pressed button is ignored.
        materialDialog.dismiss();
    }

    private DismissCallback() {
    }

    public static MaterialDialog.SingleButtonCallback instance() {
        return INSTANCE;
    }
}
