package eu.ixmero.app.android.launcher;

import android.view.View;
import android.widget.EditText;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ToastUtils;

final class LoginButtonClickListener implements View.OnClickListener
{
    private final OtsLoginScreen otsLoginScreen;

    private final EditText editText;

    private final EditText editText2;

    private final LauncherActivity launcherActivity;

    private LoginButtonClickListener(final OtsLoginScreen otsLoginScreen, final EditText editText, final EditText editText2, final LauncherActivity launcherActivity) {
        this.otsLoginScreen = otsLoginScreen;
        this.editText = editText;
        this.editText2 = editText2;
        this.launcherActivity = launcherActivity;
    }

    public static View.OnClickListener create(final OtsLoginScreen otsLoginScreen, final EditText editText, final EditText editText2, final LauncherActivity launcherActivity) {
        return new LoginButtonClickListener(otsLoginScreen, editText, editText2, launcherActivity);
    }

    /**
     * Rejects incomplete input before any network call. The email needs at least 3 characters and
     * an '@' (for example "a@b" passes), and the password must not be empty.
     */
    @Override
    public final void onClick(final View view) {
        final String string = this.editText.getText().toString();
        final String string2 = this.editText2.getText().toString();
        if (string.length() < 3 || !string.contains("@") || string2.isEmpty()) {
            ToastUtils.showToast(this.launcherActivity, R.string.please_enter_valid_credentials);
            return;
        }
        // Progress is shown before the thread starts. The login runs on its own "OTS Login" thread
        // so the UI thread does not wait for OtsServices.login.
        this.launcherActivity.openScreenByName(this.launcherActivity.getString(R.string.wait_please));
        new Thread(LoginTask.create(this.otsLoginScreen, string, string2, this.launcherActivity), "OTS Login").start();
    }
}
