/*
 * Login form with email and password fields, a log in button and a password-forgotten button. The
 * log in listener gets the two EditText views directly, reads them on click and hands the values
 * to LoginTask; the forgot-password listener reads launcherActivity from this screen. If
 * CustomerConfig reports the feature disabled, the constructor logs an error and returns with no
 * views added.
 */
package eu.ixmero.app.android.launcher;

import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

public final class OtsLoginScreen extends LauncherScreen
{
    /**
     * Read by ForgotPasswordClickListener and BrowserOpenDialogCallback to start activities; it is
     * assigned before the feature check, so it holds the activity even when the screen stays
     * empty.
     */
    final LauncherActivity launcherActivity;

    public OtsLoginScreen(final LauncherActivity launcherActivity) {
        super(launcherActivity);
        this.launcherActivity = launcherActivity;

        if (!CustomerConfig.isOchsnerEnabled()) {
            AppLog.error("Opening OTS screen when not Northwind", new RuntimeException());
            return;
        }

        // Both fields are inflated from the same launcher_edittext layout, each with its own
        // edittext view, and the hint goes on the TextInputLayout.
        final TextInputLayout emailInput = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        final EditText emailField = (EditText) emailInput.findViewById(R.id.edittext);
        emailInput.setHint(launcherActivity.getString(R.string.your_email_address_));
        emailField.setSingleLine();
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Left padding is 5 dp and right padding 40 dp, each converted to pixels; top and bottom
        // padding are kept as inflated.
        emailField.setPadding(DisplayUtils.dimenToPixels(launcherActivity, 5.0f, TypedValue.COMPLEX_UNIT_DIP), emailField.getPaddingTop(), DisplayUtils.dimenToPixels(this.getScreensActivity(), 40.0f, TypedValue.COMPLEX_UNIT_DIP), emailField.getPaddingBottom());
        addView(wrapView(emailInput));

        final TextInputLayout passwordInput = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        final EditText passwordField = (EditText) passwordInput.findViewById(R.id.edittext);
        passwordInput.setHint(launcherActivity.getString(R.string.password));
        passwordField.setSingleLine();
        // The password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setPadding(DisplayUtils.dimenToPixels(launcherActivity, 5.0f, TypedValue.COMPLEX_UNIT_DIP), passwordField.getPaddingTop(), DisplayUtils.dimenToPixels(this.getScreensActivity(), 40.0f, TypedValue.COMPLEX_UNIT_DIP), passwordField.getPaddingBottom());
        addView(wrapView(passwordInput));

        final AppCompatButton button = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        button.setText(R.string.log_in);
        addView(wrapView(button));
        // Passes this screen so that LoginTask can push it back after a failed login.
        button.setOnClickListener(LoginButtonClickListener.create(this, emailField, passwordField, launcherActivity));

        final AppCompatButton forgotPasswordButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
        forgotPasswordButton.setText(R.string.password_forgotten);
        addView(wrapView(forgotPasswordButton));
        forgotPasswordButton.setOnClickListener(ForgotPasswordClickListener.create(this));
    }

    @Override
    public final String toString() {
        return "OtsLoginScreen " + super.toString();
    }

    /**
     * Same class means equal; hashCode returns one constant for all instances to match.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return new org.apache.commons.lang3.builder.HashCodeBuilder().toHashCode();
    }
}
