package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Callback that sends a back press to the cloud setting screen.
 */
final class CancelBackCallback implements MaterialDialog.SingleButtonCallback {
    /** The result handler that showed the dialog. */
    private final CloudFetchResultHandler owner;

    CancelBackCallback(CloudFetchResultHandler owner) {
        this.owner = owner;
    }

    /**
     * Follows the same path as the user's own back press: sets canceled, then cancels and resets
     * pending polls.
     */
    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        owner.runnable.listener.screen.onBackPressed();
    }
}
