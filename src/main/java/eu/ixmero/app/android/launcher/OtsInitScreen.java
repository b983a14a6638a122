/*
 * Entry screen offering log in and register, each a dark button whose listener pushes the matching
 * next screen. When CustomerConfig reports this feature disabled, the constructor logs an error
 * and returns before adding any view, leaving an empty screen.
 */
package eu.ixmero.app.android.launcher;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

public final class OtsInitScreen extends LauncherScreen {
    public OtsInitScreen(final LauncherActivity launcherActivity) {
        super(launcherActivity);

        if (!CustomerConfig.isOchsnerEnabled()) {
            // The RuntimeException is passed to the log, not thrown, so the constructor still
            // completes.
            AppLog.error("Opening OTS screen when not Northwind", new RuntimeException());
            return;
        }

        final AppCompatButton button = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        button.setText(R.string.log_in);
        this.addView(this.wrapView(button));
        button.setOnClickListener(OtsInitLoginClickListener.create(launcherActivity));

        final AppCompatButton registerButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        registerButton.setText(R.string.register);
        this.addView(this.wrapView(registerButton));
        registerButton.setOnClickListener(OtsInitRegisterClickListener.create(launcherActivity));
    }

    @Override
    public final String toString() {
        return "OtsInitScreen " + super.toString();
    }

    /**
     * Any two instances are equal and share one hash code, the builder's initial value, as nothing
     * is appended.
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
