/*
 * Opens a stored URL outside the app when a MaterialDialog button is pressed, by firing an
 * ACTION_VIEW intent from the owning login screen's activity; ForgotPasswordClickListener attaches
 * it to the positive button.
 */
package eu.ixmero.app.android.launcher;

import android.content.Intent;
import android.net.Uri;

final class BrowserOpenDialogCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    private final OtsLoginScreen screen;

    private final String url;

    BrowserOpenDialogCallback(final OtsLoginScreen screen, final String url) {
        this.screen = screen;
        this.url = url;
    }

    /**
     * The dialog and action arguments are ignored; every click opens the same URL.
     */
    @Override
    public final void onClick(final com.afollestad.materialdialogs.MaterialDialog dialog, final com.afollestad.materialdialogs.DialogAction action) {
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.url));
        this.screen.launcherActivity.startActivity(intent);
    }
}
