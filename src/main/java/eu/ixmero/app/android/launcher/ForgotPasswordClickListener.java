/*
 * Opens the password-reset page for the login screen: in WebViewActivity on API level 21 and up,
 * or through a confirm dialog and the external browser on older releases.
 */
package eu.ixmero.app.android.launcher;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.WebViewActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;

final class ForgotPasswordClickListener implements View.OnClickListener {
    private final OtsLoginScreen screen;

    private ForgotPasswordClickListener(final OtsLoginScreen screen) {
        this.screen = screen;
    }

    public static View.OnClickListener create(final OtsLoginScreen otsLoginScreen) {
        return new ForgotPasswordClickListener(otsLoginScreen);
    }

    @Override
    public final void onClick(final View view) {
        // Older Android versions are offered the external browser instead of the in-app web view
        if (Build.VERSION.SDK_INT <= 20) {
            // Dialog with open and cancel buttons; only the positive button gets a callback, which
            // fires an ACTION_VIEW for the reset page.
            new AnalogDialog.AnalogDialogBuilder(this.screen.launcherActivity).content(R.string.you_need_a_modern_browser__).positiveText(R.string.open_in_browser).negativeText(R.string.cancel).onPositive(new BrowserOpenDialogCallback(this.screen, "https://ots.northwind.example/PWDforgotten/")).show();
        }
        else {
            final Intent intent = new Intent(this.screen.launcherActivity, WebViewActivity.class);
            // The page goes in the url extra, the same address the dialog branch opens.
            intent.putExtra("url", "https://ots.northwind.example/PWDforgotten/");
            this.screen.launcherActivity.startActivity(intent);
        }
    }
}
