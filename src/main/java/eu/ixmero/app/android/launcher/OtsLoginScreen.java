package eu.ixmero.app.android.launcher;

import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

/**
 * OTS sign-in form with email and password fields, a login button and a forgotten-password link.
 */
public final class OtsLoginScreen extends LauncherScreen
{
    /**
     * Package-visible so the click listeners and the dialog callback can reach the activity
     * through this screen.
     */
    final LauncherActivity launcherActivity;

    public OtsLoginScreen(final LauncherActivity launcherActivity) {
        super(launcherActivity);
        this.launcherActivity = launcherActivity;

        // Same guard as OtsInitScreen: with OTS off, the form is left empty.
        if (!CustomerConfig.isOchsnerEnabled()) {
            AppLog.error("Opening OTS screen when not Northwind", new RuntimeException());
            return;
        }

        final TextInputLayout textInput = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        final EditText editText = (EditText) textInput.findViewById(R.id.edittext);
        textInput.setHint(launcherActivity.getString(R.string.your_email_address_));
        editText.setSingleLine();
        editText.setInputType(33);
        // Only the left and right padding are replaced; top and bottom keep the layout's values.
        editText.setPadding(DisplayUtils.dimenToPixels(launcherActivity, 5.0f, 1), editText.getPaddingTop(), DisplayUtils.dimenToPixels(this.getScreensActivity(), 40.0f, 1), editText.getPaddingBottom());
        addView(wrapView(textInput));

        final TextInputLayout textInput2 = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        final EditText editText2 = (EditText) textInput2.findViewById(R.id.edittext);
        textInput2.setHint(launcherActivity.getString(R.string.password));
        editText2.setSingleLine();
        editText2.setInputType(129);
        editText2.setPadding(DisplayUtils.dimenToPixels(launcherActivity, 5.0f, 1), editText2.getPaddingTop(), DisplayUtils.dimenToPixels(this.getScreensActivity(), 40.0f, 1), editText2.getPaddingBottom());
        addView(wrapView(textInput2));

        final AppCompatButton button = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        button.setText(R.string.log_in);
        addView(wrapView(button));
        // The listener keeps the EditText objects rather than their text, so it reads what is
        // typed at click time.
        button.setOnClickListener(LoginButtonClickListener.create(this, editText, editText2, launcherActivity));

        final AppCompatButton button2 = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
        button2.setText(R.string.password_forgotten);
        addView(wrapView(button2));
        button2.setOnClickListener(ForgotPasswordClickListener.create(this));
    }

    @Override
    public final String toString() {
        return "OtsLoginScreen " + super.toString();
    }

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
