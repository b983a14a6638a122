/*
 * Packs a dialog and a text into a Runnable that, when run, passes both to
 * ConnectionStatusDialog.updateConnectionInfo, so the update can be scheduled and run later.
 */
package eu.ixmero.app.android.dialogs;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Updates text.
 */
final class DialogTextRunnable implements Runnable {
    private final MaterialDialog dialog;

    private final String text;

    private DialogTextRunnable(final MaterialDialog dialog, final String text) {
        this.dialog = dialog;
        this.text = text;
    }

    public static Runnable create(final MaterialDialog dialog, final String text) {
        return new DialogTextRunnable(dialog, text);
    }

    @Override
    public final void run() {
        ConnectionStatusDialog.updateConnectionInfo(dialog, text);
    }

}
