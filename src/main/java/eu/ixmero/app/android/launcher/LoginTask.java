/*
 * Background login job: asks OtsServices to log in with the given email and password, then either
 * returns to the login screen or stores the credentials and resets to the home screen.
 */
package eu.ixmero.app.android.launcher;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.cloudaccess.ochsner.OtsServices;
import eu.ixmero.cloudaccess.ochsner.OtsStatus;

final class LoginTask implements Runnable
{
    private final OtsLoginScreen screen;

    private final String email;

    private final String password;

    private final LauncherActivity activity;

    private LoginTask(final OtsLoginScreen screen, final String email, final String password, final LauncherActivity activity) {
        this.screen = screen;
        this.email = email;
        this.password = password;
        this.activity = activity;
    }

    public static Runnable create(final OtsLoginScreen otsLoginScreen, final String email, final String password, final LauncherActivity launcherActivity) {
        return new LoginTask(otsLoginScreen, email, password, launcherActivity);
    }

    @Override
    public final void run() {
        final OtsStatus login = OtsServices.login(this.email, this.password);
        // On failure the service's own message is toasted and the same login screen instance is
        // pushed again.
        if (!login.success) {
            ToastUtils.showToast(this.activity, login.message);
            this.activity.pushScreen(this.screen);
            return;
        }
        // Credentials are saved only after a successful login, and before the reset to the home
        // screen.
        ConfigUtils.setOtsUser(this.email);
        ConfigUtils.setOtsPass(this.password);
        this.activity.resetToScreen(this.activity.homeScreen);
    }
}
