/*
 * Shared dismiss listener with one instance from getInstance(); its onDismiss does nothing, for
 * callers that need a listener without any action.
 */
package eu.ixmero.app.android.dialogs;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {

    private static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

    private NoOpDismissListener() {
    }

    public static DialogInterface.OnDismissListener getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {

    }

}
