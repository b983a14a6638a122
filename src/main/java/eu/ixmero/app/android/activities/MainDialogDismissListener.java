/*
 * Dismiss listener that, whichever dialog was dismissed, passes the stored MainActivity to the
 * static MainActivity.postAlarmFlagReset.
 */
package eu.ixmero.app.android.activities;

import android.content.DialogInterface;

final class MainDialogDismissListener implements DialogInterface.OnDismissListener {

    private final MainActivity main;

    private MainDialogDismissListener(final MainActivity main) {
        this.main = main;
    }

    public static DialogInterface.OnDismissListener create(final MainActivity main) {
        return new MainDialogDismissListener(main);
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        MainActivity.postAlarmFlagReset(this.main);
    }
}
