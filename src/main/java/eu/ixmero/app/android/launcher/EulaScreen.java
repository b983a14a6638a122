/*
 * Shows the EULA step of the launcher and makes the user open the document before accepting it.
 * The screen starts with a description, a view button, an accept button that only shows a reminder
 * toast, and a do-not-accept button. A tap on view tries to open the file in PdfActivity and, one
 * second later, swaps in a second pair of view and accept buttons; that accept button calls
 * refreshCallback. Declining calls notAcceptedCallback at any time.
 */
package eu.ixmero.app.android.launcher;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.activities.PdfActivity;
import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.generic.Refreshable;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class EulaScreen extends LauncherScreen {
    /**
     * eulaFile is passed to PdfActivity as the "file" extra. Either callback may be null, in which
     * case its button does nothing.
     */
    public EulaScreen(LauncherActivity activity, String eulaFile, Refreshable refreshCallback, Refreshable notAcceptedCallback) {
        super(activity);

        // Eula text
        TextView eulaText = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
        // With launcher help enabled, the help text replaces the EULA description from the theme
        // store.
        if (CustomerConfig.showLauncherHelp()) {
            eulaText.setText(R.string.launcher_eula_screen_help);
        } else {
            eulaText.setText(TranslationManager.translate(GlobalContext.themeStore.eulaDescription));
        }
        addView(wrapView(eulaText));

        // View eula - dark button
        AppCompatButton viewEulaButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        viewEulaButton.setText(R.string.view);
        addView(wrapView(viewEulaButton));

        // View eula - light button
        AppCompatButton viewEulaDarkButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
        viewEulaDarkButton.setText(R.string.view);
        viewEulaDarkButton.setVisibility(View.GONE);
        addView(wrapView(viewEulaDarkButton));

        // Accept eula - light button
        AppCompatButton acceptEulaButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
        acceptEulaButton.setText(R.string.accept);
        addView(wrapView(acceptEulaButton));

        // Accept eula - dark button
        AppCompatButton acceptEulaDarkButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        acceptEulaDarkButton.setText(R.string.accept);
        acceptEulaDarkButton.setVisibility(View.GONE);
        addView(wrapView(acceptEulaDarkButton));

        // Click actions
        viewEulaButton.setOnClickListener(v  -> {
            // PdfActivity is started only on API level 21 or higher. Below that, the user gets an
            // error toast instead.
            if (DeviceNetworkUtils.isSdkAtLeast(21)) {
                // Start view eula activity
                Intent viewEulaActivity = new Intent(activity, PdfActivity.class);
                viewEulaActivity.putExtra("file", eulaFile);
                activity.startActivity(viewEulaActivity);
            } else {
                // Not supported on Android 4
                AppLog.error("EULA cannot be opened on this device");
                ToastUtils.showToast(activity, "Unfortunately cannot be opened on Android 4, please contact us for the text");
            }

            // Display buttons switch
            UiThread.postOnUiThread(() -> {
                // Posted after either branch, so the swap also happens when the document could not
                // be opened, after a 1000 ms delay.
                viewEulaButton.setVisibility(View.GONE);
                viewEulaDarkButton.setVisibility(View.VISIBLE);
                acceptEulaButton.setVisibility(View.GONE);
                acceptEulaDarkButton.setVisibility(View.VISIBLE);
            }, 1000);
        });

        viewEulaDarkButton.setOnClickListener(v -> {
            // Start view eula activity
            Intent viewEulaActivityDark = new Intent(activity, PdfActivity.class);
            viewEulaActivityDark.putExtra("file", eulaFile);
            activity.startActivity(viewEulaActivityDark);
        });

        // The first accept button only reminds the user, so the EULA cannot be accepted before
        // view has been tapped.
        acceptEulaButton.setOnClickListener(v -> {
            // Notify about reading the eula first
            ToastUtils.showToast(activity, R.string.please_read_the_document_first);
        });

        // Becomes visible only after the swap. Accepting is reported solely through
        // refreshCallback.
        acceptEulaDarkButton.setOnClickListener(v -> {
            // Accept the eula
            if (refreshCallback != null) {
                // Callback is set
                refreshCallback.refresh();
            }
        });

        // Not accept eula button
        AppCompatButton notAcceptEulaButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
        notAcceptEulaButton.setText(R.string.do_not_accept);
        addView(wrapView(notAcceptEulaButton));
        notAcceptEulaButton.setOnClickListener(v -> {
            // Not accept the eula
            if (notAcceptedCallback != null) {
                // Callback is set
                notAcceptedCallback.refresh();
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        // Any two EulaScreen instances compare equal, since no field is compared after the class
        // check.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().hashCode();
    }

    @Override
    public String toString() {
        return "EulaScreen " + super.toString();
    }
}
