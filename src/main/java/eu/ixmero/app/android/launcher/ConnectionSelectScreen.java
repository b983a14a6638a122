/*
 * Screen that lists the connection types allowed for one controller and wires one button to each.
 * The constructor builds the type list from the global local flags and the controller's info, and
 * adds a null entry for skip when some other controller is not skipped. It then shows a prompt and
 * one button per type, and each button's listener stores the choice and moves on. When exactly one
 * non-skip type exists, onVisibilityChanged stores it and replaces this screen with that type's
 * next screen once this screen is no longer visible.
 */
package eu.ixmero.app.android.launcher;

import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ClimatixJSONControllerInfo;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.CustomerConfig;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionSelectScreen extends LauncherScreen {

    private final String controllerId;
    /**
     * Next screen for the last of serial, direct and cloud that was added; onVisibilityChanged
     * shows it when that is the only type.
     */
    private LauncherScreen activeScreen;

    /**
     * Allowed types in button order, with null for skip; SERIAL, DIRECT, CLOUD, BOTH and null give
     * at most five entries.
     */
    List<ConnectionSelection> connectionTypes = new ArrayList<>(5);

    public ConnectionSelectScreen(LauncherActivity activity, final String controllerId, Mapper<Void, ConfigStatus> configResultMapper) {
        super(activity);
        this.controllerId = controllerId;

        // The cast requires the controller's info to be ClimatixJSONControllerInfo; any other type
        // throws ClassCastException here.
        ClimatixJSONControllerInfo info = (ClimatixJSONControllerInfo) ControllerRegistry.getController(controllerId).getInfo();

        TextView infoText = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
        addView(wrapView(infoText));

        // These are separate checks: SERIAL follows isLocal(), while the network types below
        // follow the localMode field.
        if (GlobalContext.isLocal()) {
            connectionTypes.add(ConnectionSelection.SERIAL);
        }

        if (!GlobalContext.localMode) {
            if (info.isLocalAvailable()) {
                connectionTypes.add(ConnectionSelection.DIRECT);
            }
            if (info.isIxmeroCloudAvailable() || info.isSiemensIcCloudAvailable()) {
                connectionTypes.add(ConnectionSelection.CLOUD);
            }
            // BOTH is added only after both DIRECT and CLOUD; e.g. local available plus either
            // cloud gives DIRECT, CLOUD, BOTH.
            if (connectionTypes.contains(ConnectionSelection.DIRECT)
                    && connectionTypes.contains(ConnectionSelection.CLOUD)) {
                connectionTypes.add(ConnectionSelection.BOTH);
            }
        }
        // null stands for the skip option, offered when another controller is not skipped
        for (Controller otherController : ControllerRegistry.getAllControllers()) {
            if (!otherController.getId().equals(controllerId)) {
                if (ConfigUtils.getControllerInitStatus(otherController.getId()) != Controller.InitState.SKIPPED) {
                    connectionTypes.add(null);
                    // One non-skipped other controller is enough, so the loop stops at the first
                    // one and null is added only once.
                    break;
                }
            }
        }
        // With no types at all, the constructor returns before any button or help text is added.
        if (connectionTypes.isEmpty()) {
            infoText.setText("This configuration does allow any connection type. Please contact support.");
            return;
        } else if (connectionTypes.size() == 1 && connectionTypes.get(0) == null) {
            infoText.setText("No available connection type in configuration.");
        } else {
            infoText.setText(Html.fromHtml(TranslationManager.format(getContext().getString(R.string.select_connection_type_for_), "<br><i>" + LanguageManager.translate2(info.name) + "</i>")));
        }
        if (connectionTypes.contains(ConnectionSelection.SERIAL)) {
            // The next screen is built here, before any click, and the listener pushes this same
            // instance.
            activeScreen = new CredentialsScreen(activity, controllerId, configResultMapper, ConnectionSelectScreen.this);
            AppCompatButton serialButton = addButton(R.string.serial_connection, R.layout.launcher_button_dark);
            serialButton.setOnClickListener(SerialClickListener.create(controllerId, activity, activeScreen));
        }
        if (connectionTypes.contains(ConnectionSelection.DIRECT)) {
            activeScreen = new CredentialsScreen(activity, controllerId, configResultMapper, ConnectionSelectScreen.this);
            AppCompatButton directButton = addButton(R.string.local_connection, R.layout.launcher_button_dark);
            directButton.setOnClickListener(DirectClickListener.create(controllerId, activity, activeScreen));
        }
        if (connectionTypes.contains(ConnectionSelection.CLOUD)) {
            activeScreen = new CloudSelectScreen(activity, controllerId, configResultMapper, ConnectionSelectScreen.this);
            AppCompatButton cloudButton = addButton(R.string.cloud_connection, R.layout.launcher_button_dark);
            cloudButton.setOnClickListener(CloudClickListener.create(controllerId, activity, activeScreen));
        }

        if (connectionTypes.contains(ConnectionSelection.BOTH)) {
            // BOTH gets no screen in advance; its listener builds a cloud screen on each click.
            AppCompatButton cloudButton = addButton(R.string.local_and_cloud, R.layout.launcher_button_dark);
            cloudButton.setOnClickListener(BothClickListener.create(ConnectionSelectScreen.this, controllerId, activity, configResultMapper));
        }
        if (connectionTypes.contains(null)) {
            AppCompatButton skipButton = addButton(R.string.skip, R.layout.launcher_button_light);
            skipButton.setOnClickListener(SkipClickListener.create(controllerId, configResultMapper, activity));
        }
        if (CustomerConfig.isConnectionHelpShown()) {
            TextView textView = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
            textView.setText(R.string.launcher_connection_select_screen_help);
            // The help text is wrapped 300 dp wide instead of the default width.
            addView(wrapViewWithId(textView, 300));
        }
    }

    private AppCompatButton addButton(int textResource, int layoutResource) {
        AppCompatButton button = (AppCompatButton) getInflater().inflate(layoutResource, null);
        button.setText(textResource);
        addView(wrapView(button));

        return button;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // a single connection type is selected without asking
        if (!visible && connectionTypes.size() == 1 && connectionTypes.get(0) != null) {
            ConnectionSelection type = connectionTypes.get(0);
            ConfigUtils.setConnectionSelection(type, controllerId);
            // activeScreen belongs to the single type, since only that type's block above created
            // a screen.
            getScreensActivity().replaceTopScreen(activeScreen);
        }
    }

    @Override
    public final String toString() {
        return "ConnectionSelectScreen " + super.toString();
    }
}
