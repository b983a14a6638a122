/*
 * Lets the user choose which cloud a controller connects through, then moves on to the next setup
 * screen. Each choice first records the cloud type for the controller through ConfigUtils, then
 * opens CredentialsScreen, or CloudSettingScreen when the other cloud is chosen and the connection
 * selection is not BOTH. On each visibility change the controller's info decides the layout. With
 * exactly one cloud available the screen swaps itself for that cloud's next screen; otherwise it
 * shows a prompt and only the buttons whose cloud is available. The callback and controller id go
 * unchanged to every next screen.
 */
package eu.ixmero.app.android.launcher;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.CustomerConfig;

public final class CloudSelectScreen extends LauncherScreen
{
    /**
     * Given to the next screen as its parent only when this screen replaces itself in
     * onVisibilityChanged; button clicks pass this screen instead.
     */
    LauncherScreen parentScreen;

    String controllerId;

    private TextView label;

    private AppCompatButton hubButton;

    private AppCompatButton siemensButton;

    /**
     * Receives the final ConfigStatus; it is never called here, only handed down to the next
     * screen.
     */
    private Mapper<Void, ConfigStatus> callback;

    public CloudSelectScreen(final LauncherActivity launcherActivity, final String controllerId, final Mapper<Void, ConfigStatus> callback, final LauncherScreen parentScreen) {
        super(launcherActivity);
        this.controllerId = controllerId;
        this.parentScreen = parentScreen;
        this.callback = callback;
        // The prompt text is set later in onVisibilityChanged, where the controller name is read.
        this.label = (TextView) this.getInflater().inflate(R.layout.launcher_textview, null);
        this.addView(this.wrapViewWithId(this.label, 300));
        this.hubButton = (AppCompatButton) this.getInflater().inflate(R.layout.launcher_button_dark, null);
        final AppCompatButton hubButton = this.hubButton;
        // Label used for customers other than OILON and IXMERO.
        String text = "Hub";
        switch (CustomerConfig.getCurrentCustomer()) {
            case OILON: {
                text = "Fabrikam Hub";
                break;
            }
            case IXMERO: {
                text = "Contoso Hub";
                break;
            }
        }
        hubButton.setText(text);
        this.addView(this.wrapView(this.hubButton));
        this.hubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                ConfigUtils.setCloudType(CloudType.IXMERO, controllerId);
                final LauncherActivity activity = launcherActivity;
                activity.pushScreen(new CredentialsScreen(activity, controllerId, callback, CloudSelectScreen.this));
            }
        });
        // Its label comes from CustomerConfig rather than from the customer switch above.
        this.siemensButton = (AppCompatButton) this.getInflater().inflate(R.layout.launcher_button_dark, null);
        this.siemensButton.setText(CustomerConfig.getSiemensCloudName());
        this.addView(this.wrapView(this.siemensButton));
        this.siemensButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                ConfigUtils.setCloudType(CloudType.SIEMENS, controllerId);
                // With connection selection BOTH, credentials are asked for first; any other
                // selection goes straight to CloudSettingScreen with a null last argument.
                if (ConfigUtils.getConnectionSelection(controllerId) == ConnectionSelection.BOTH) {
                    final LauncherActivity activity = launcherActivity;
                    activity.pushScreen(new CredentialsScreen(activity, controllerId, callback, CloudSelectScreen.this));
                }
                else {
                    final LauncherActivity activity = launcherActivity;
                    activity.pushScreen(new CloudSettingScreen(activity, controllerId, callback, CloudSelectScreen.this, null));
                }
            }
        });
    }

    @Override
    public final void onVisibilityChanged(final boolean visible) {
        // Runs on every visibility change whatever the value of visible, and casts the controller
        // info, so the controller must be registered and carry ClimatixJSONControllerInfo.
        final ClimatixJSONControllerInfo climatixJSONControllerInfo = (ClimatixJSONControllerInfo) ControllerRegistry.getController(this.controllerId).getInfo();
        // Exactly one cloud available: the choice is made here and this screen is replaced, so the
        // buttons are never shown.
        if (climatixJSONControllerInfo.isIxmeroCloudAvailable() && !climatixJSONControllerInfo.isSiemensIcCloudAvailable()) {
            ConfigUtils.setCloudType(CloudType.IXMERO, this.controllerId);
            this.getScreensActivity().replaceTopScreen(new CredentialsScreen((LauncherActivity)this.getScreensActivity(), this.controllerId, this.callback, this.parentScreen));
        }
        else if (!climatixJSONControllerInfo.isIxmeroCloudAvailable() && climatixJSONControllerInfo.isSiemensIcCloudAvailable()) {
            // Same rule as the second button's click, but replacing this screen rather than
            // pushing a new one.
            ConfigUtils.setCloudType(CloudType.SIEMENS, this.controllerId);
            if (ConfigUtils.getConnectionSelection(this.controllerId) == ConnectionSelection.BOTH) {
                this.getScreensActivity().replaceTopScreen(new CredentialsScreen((LauncherActivity)this.getScreensActivity(), this.controllerId, this.callback, this.parentScreen));
            }
            else {
                this.getScreensActivity().replaceTopScreen(new CloudSettingScreen((LauncherActivity)this.getScreensActivity(), this.controllerId, this.callback, this.parentScreen, null));
            }
        }
        else {
            // Both clouds or neither are available. The translated controller name is put on a new
            // line in italics inside the translated prompt; with neither available both buttons
            // are hidden and only the prompt remains.
            this.label.setText(Html.fromHtml(TranslationManager.format(this.getContext().getString(R.string.select_cloud_type_for), "<br><i>" + LanguageManager.translate2(climatixJSONControllerInfo.name) + "</i>")));
            this.hubButton.setVisibility(climatixJSONControllerInfo.isIxmeroCloudAvailable() ? View.VISIBLE : View.GONE);
            this.siemensButton.setVisibility(climatixJSONControllerInfo.isSiemensIcCloudAvailable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final String toString() {
        return "CloudSelectScreen " + super.toString();
    }
}
