package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

/**
 * Callback that switches the controller to direct connection and sends two back presses to the cloud setting
 * screen.
 */
final class RetryLocalCallback implements MaterialDialog.SingleButtonCallback {
    /** The result handler that showed the dialog. */
    private final CloudFetchResultHandler owner;

    /** The ID of the controller to switch. */
    private final String controllerId;

    /** Creates a callback that switches the given controller to direct connection. */
    RetryLocalCallback(CloudFetchResultHandler owner, String controllerId) {
        this.owner = owner;
        this.controllerId = controllerId;
    }

    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        // The selection is stored as DIRECT before the back presses, so anything reading it
        // afterwards sees the new value.
        ConfigUtils.setConnectionSelection(ConnectionSelection.DIRECT, controllerId);
        // Sent twice. Each call sets canceled and cancels and resets pending polls on the same
        // screen.
        owner.runnable.listener.screen.onBackPressed();
        owner.runnable.listener.screen.onBackPressed();
    }
}
