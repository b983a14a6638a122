/*
 * Runnable that holds a MaterialDialog.Builder and, when run, calls show on it, so the dialog is
 * built from the builder's settings at run time rather than when the task was created.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.MaterialDialog;

final class DialogDismissTask implements Runnable {

    private final MaterialDialog.Builder action;

    private DialogDismissTask(final MaterialDialog.Builder action) {
        this.action = action;
    }

    public static Runnable create(final MaterialDialog.Builder action) {
        return new DialogDismissTask(action);
    }

    @Override
    public final void run() {
        this.action.show();
    }
}
