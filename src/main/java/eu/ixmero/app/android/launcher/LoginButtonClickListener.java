/*
 * Checks the login form and, if it passes a basic check, shows a wait screen and runs LoginTask on
 * a new named thread, so the login call does not run on the UI thread.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;
import android.widget.EditText;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ToastUtils;

final class LoginButtonClickListener implements View.OnClickListener
{
    private final OtsLoginScreen otsLoginScreen;

    private final EditText emailField;

    private final EditText passwordField;

    private final LauncherActivity launcherActivity;

    private LoginButtonClickListener(final OtsLoginScreen otsLoginScreen, final EditText emailField, final EditText passwordField, final LauncherActivity launcherActivity) {
        this.otsLoginScreen = otsLoginScreen;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.launcherActivity = launcherActivity;
    }

    public static View.OnClickListener create(final OtsLoginScreen otsLoginScreen, final EditText emailField, final EditText passwordField, final LauncherActivity launcherActivity) {
        return new LoginButtonClickListener(otsLoginScreen, emailField, passwordField, launcherActivity);
    }

    @Override
    public final void onClick(final View view) {
        final String email = this.emailField.getText().toString();
        final String password = this.passwordField.getText().toString();
        // Only a rough check: the email needs at least 3 characters and an @, and the password any
        // character at all. a@b with password x passes; ab, or an empty password, shows a toast
        // and stops.
        if (email.length() < 3 || !email.contains("@") || password.isEmpty()) {
            ToastUtils.showToast(this.launcherActivity, R.string.please_enter_valid_credentials);
            return;
        }
        // The wait screen opens before the thread starts; LoginTask then leaves it on both success
        // and failure.
        this.launcherActivity.openScreenByName(this.launcherActivity.getString(R.string.wait_please));
        new Thread(LoginTask.create(this.otsLoginScreen, email, password, this.launcherActivity), "OTS Login").start();
    }
}
