/*
 * Dialog button callback that, on any click, passes the stored MainActivity to the static
 * MainActivity.showAlarms.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class MainDismissCallback implements MaterialDialog.SingleButtonCallback {

    private final MainActivity main;

    MainDismissCallback(final MainActivity main) {
        this.main = main;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        MainActivity.showAlarms(this.main);
    }
}
