/*
 * Wraps one dialog so that its dismiss call can be passed around as a Runnable and run later, for
 * example once posted to another thread.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.MaterialDialog;

final class DismissRunnable implements Runnable {
    private final MaterialDialog dialog;

    private DismissRunnable(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(MaterialDialog dialog) {
        return new DismissRunnable(dialog);
    }

    @Override
    public final void run() {
        dialog.dismiss();
    }
}
