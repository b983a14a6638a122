package eu.ixmero.app.android.launcher;

import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;
import eu.ixmero.poller.PollerDatabase;

/**
 * Screen that offers to connect to a controller over cloud.
 */
public final class CloudSettingScreen extends LauncherScreen {
    /** The ID of the controller to connect to using cloud. */
    String controllerId;
    /**
     * Set to <code>true</code> when the user backs out; the fetch thread then stops before reporting.
     */
    volatile boolean canceled;
    /** Text view with connect over cloud message. */
    private TextView label;
    /** Connect over cloud button. */
    private AppCompatButton continueButton;
    /** If <code>true</code> then connecting starts directly the first time the screen is shown. */
    private boolean autoClickPending = true;

    /** Creates a {@link CloudSettingScreen}. */
    public CloudSettingScreen(LauncherActivity activity, String controllerId, Mapper<Void, ConfigStatus> callback,
            LauncherScreen parentView, String controllerName) {
        super(activity);
        this.controllerId = controllerId;
        // The screen stays hidden until onVisibilityChanged gets past the first auto-click, so the
        // prompt does not flash before connecting starts.
        setVisibility(GONE);
        this.label = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
        addView(wrapView(label));
        this.continueButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        continueButton.setText(R.string.continue_);
        addView(wrapView(continueButton));
        continueButton.setOnClickListener(new CloudContinueClickListener(this, controllerId, activity, controllerName,
                callback, parentView));
    }

    @Override public final void onVisibilityChanged(boolean visible) {
        // Each showing starts uncanceled, so a fetch begun now is not dropped because of an
        // earlier back press.
        canceled = false;

        ControllerRouter controller = (ControllerRouter) ControllerRegistry.getController(controllerId);
        // With no registered controller, the label stays unset and the screen stays hidden.
        if (controller == null) return;
        label.setText(Html.fromHtml(getContext().getString(R.string.press_continue_to_connect_over_cloud_to) +
                "<br><i>" + LanguageManager.translate2(controller.getControllerInfo().name) + "</i>"));

        // Only the first showing connects without user input. Later showings display the prompt
        // and wait for the button.
        if (autoClickPending) {
            autoClickPending = false;
            continueButton.callOnClick();
            return;
        }

        setVisibility(VISIBLE);
    }

    @Override public final boolean onBackPressed() {
        // Set before pending polls are cancelled, so a running fetch thread that checks it skips
        // its toast and result dialog.
        canceled = true;

        PollerDatabase.stopAll();
        PollerDatabase.resetAllCycles();

        return false;
    }

    @Override public final String toString() {
        return "ICCloudSettingScreen " + super.toString();
    }

}
