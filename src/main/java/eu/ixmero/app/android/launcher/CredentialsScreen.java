/*
 * Builds the launcher screen that asks for a controller's device password and then sends the user
 * down one of four connection paths. The constructor looks the controller up by id, inflates a
 * label, a password field and a continue button, and wires the button's click handler, which
 * stores the password and branches on the controller's kind and saved connection selection.
 * Cloud-gateway and serial pairing run on background threads and report a ConfigStatus through the
 * callback. Cloud and direct connections push a further settings screen instead.
 * onVisibilityChanged refills the label and the field each time the screen is shown or hidden, and
 * onBackPressed raises the canceled flag that the serial thread checks.
 */
package eu.ixmero.app.android.launcher;

import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.PairingManager;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.cloud.CloudGateway;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;

import org.apache.log4j.Level;

import java.util.Collections;

public final class CredentialsScreen extends LauncherScreen {
    private TextView label;
    private AppCompatButton continueButton;
    /**
     * Stays null when the controller id is not found, because the constructor returns before the
     * field is created; onVisibilityChanged relies on this.
     */
    EditText passwordField;
    String controllerId;
    String controllerName;
    /**
     * Written on the UI thread by onBackPressed and read by the serial pairing thread, hence
     * volatile.
     */
    volatile boolean canceled;

    /**
     * callback receives the final pairing status and may be null. lastScreen, when non-null, is
     * passed to the next settings screen in place of this screen.
     */
    public CredentialsScreen(LauncherActivity activity, String controllerId, Mapper<Void, ConfigStatus> callback, LauncherScreen lastScreen) {
        super(activity);

        this.controllerId = controllerId;

        // Label
        label = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
        addView(wrapView(label));

        // Controller info
        Controller controller = ControllerRegistry.getController(controllerId);
        // With no controller the screen shows only the label, and continueButton and passwordField
        // stay null.
        if (controller == null) {
            AppLog.log(Level.ERROR, "Controller is null");
            return;
        }
        controllerName = controller.getInfo().name;

        // Password
        TextInputLayout hinterInput = (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
        passwordField = (EditText) hinterInput.findViewById(R.id.edittext);
        hinterInput.setHint(activity.getString(R.string.password));
        passwordField.setSingleLine();
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Converts 5 dp for the left and 40 dp for the right padding to pixels, keeping the
        // existing top and bottom padding.
        passwordField.setPadding(DisplayUtils.dimenToPixels(activity, 5f, TypedValue.COMPLEX_UNIT_DIP),
                passwordField.getPaddingTop(),
                DisplayUtils.dimenToPixels(getScreensActivity(), 40f, TypedValue.COMPLEX_UNIT_DIP),
                passwordField.getPaddingBottom());
        addView(wrapView(hinterInput));

        // Continue button
        continueButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
        continueButton.setText(R.string.continue_);
        addView(wrapView(continueButton));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordField.getText().toString();
                // An empty password stops here with a toast, so no state is changed and no screen
                // is opened.
                if (password.isEmpty()) {
                    ToastUtils.showToast(activity, "Please enter password");
                } else {
                    // Save the password; if it changed, reset the stored controller state
                    if (ConfigUtils.setPassword(password, controllerId)) {
                        // Reached only when setPassword returns true. The stored MAC, init state
                        // and disabled topology items for the config are then cleared, so the
                        // controller is set up again from scratch.
                        ConfigUtils.removeMac(controllerId);
                        ConfigUtils.setControllerInitStatus(controllerId, Controller.InitState.NONE);
                        ConfigUtils.clearDisabledTopologyItems(GlobalContext.configId);
                    }

                    // Cloud gateways are checked first, so they are paired through the cloud
                    // whatever connection selection is saved for them.
                    if (controller instanceof CloudGateway) {
                        // If controller is a cloud gateway
                        new Thread(() -> {
                            // Pair it with its cloud
                            activity.openScreenByName(TranslationManager.format(getContext().getString(R.string.contacting), TranslationManager.translate(controllerName)));
                            // Pairing blocks, so it runs on this worker thread after the progress
                            // screen is opened. The callback below is also invoked on this thread.
                            ConfigStatus status = PairingManager.pairController(controller);
                            ToastUtils.showToast(activity, status.toString());

                            if (callback != null) {
                                callback.map(status);
                            }
                        }).start();
                    } else if (ConfigUtils.getConnectionSelection(controllerId) == ConnectionSelection.CLOUD) {
                        // If user selected the cloud mode
                        if (ConfigUtils.getCloudType(controllerId) == CloudType.SIEMENS) {
                            // Both cloud types pass the same arguments and differ only in the
                            // settings screen they open.
                            LauncherScreen cloudSettingsScreen = new CloudSettingScreen(activity, controllerId, callback, lastScreen != null ? lastScreen : CredentialsScreen.this, null);
                            activity.pushScreen(cloudSettingsScreen);
                        } else {
                            LauncherScreen hubSettingsScreen = new HubSettingScreen(activity, controllerId, callback, lastScreen != null ? lastScreen : CredentialsScreen.this, null);
                            activity.pushScreen(hubSettingsScreen);
                        }
                    } else if (ConfigUtils.getConnectionSelection(controllerId) == ConnectionSelection.SERIAL) {
                        // If connecting using serial
                        new Thread(() -> {
                            activity.openScreenByName(TranslationManager.format(getContext().getString(R.string.contacting), LanguageManager.translate2(controllerName)) + " " + getContext().getString(R.string.over_serial));
                            // The connection type must be set before pairing so that
                            // pairController talks over serial.
                            controller.setConnectionType(ConnectionType.SERIAL);
                            ConfigStatus status = PairingManager.pairController(controller);
                            // If the user pressed back while pairing ran, the result is dropped
                            // without a toast, callback or dialog.
                            if (!canceled) {
                                ToastUtils.showToast(activity, status.toString());
                                // The callback and the dialog touch views, so they are moved back
                                // to the UI thread.
                                UiThread.runOnUiThread(() -> {
                                    if (status == ConfigStatus.OK) {
                                        if (callback != null) {
                                            try {
                                                // A failing callback is logged and reported, and the
                                                // activity reloads rather than leaving a half-built
                                                // state.
                                                callback.map(status);
                                            } catch (Exception e) {
                                                ToastUtils.showToast(activity, R.string.a_problem_has_occured);
                                                AppLog.error("Callback problem", e);
                                                activity.reload(true);
                                            }
                                        }
                                    } else {
                                        // The dialog cannot be dismissed without a choice. Retry
                                        // calls the activity's back handling, which also sets
                                        // canceled through onBackPressed.
                                        MaterialDialog.Builder builder = new AnalogDialog.AnalogDialogBuilder(activity)
                                                .title(R.string.fetching_failed)
                                                .content(status.toString())
                                                .cancelable(false)
                                                .positiveText(getContext().getString(R.string.retry).toUpperCase())
                                                .onPositive((dialog, action) -> activity.onBackPressed());
                                        // Skip is offered only when the theme store holds more
                                        // than one controller, so a single controller can never be
                                        // skipped.
                                        if (Collections.unmodifiableList(GlobalContext.themeStore.controllers.children).size() > 1) {
                                            builder.negativeText(getContext().getString(R.string.skip).toUpperCase());
                                            builder.onNegative((dialog, action) -> {
                                                // Skipping marks the controller SKIPPED and still
                                                // passes the failed status to the callback.
                                                ConfigUtils.setControllerInitStatus(controllerId, Controller.InitState.SKIPPED);
                                                if (callback != null) {
                                                    try {
                                                        callback.map(status);
                                                    } catch (Exception e) {
                                                        ToastUtils.showToast(activity, R.string.a_problem_has_occured);
                                                        AppLog.error("Callback problem", e);
                                                        activity.reload(true);
                                                    }
                                                }
                                            });
                                        }
                                        builder.show();
                                    }
                                });
                            }
                        }, "Controller serial fetching: " + controllerName).start();
                    } else {
                        // If controller is connected directly
                        controller.setConnectionType(ConnectionType.DIRECT);
                        // Direct connections need an address, so the IP settings screen comes
                        // next. No pairing happens here.
                        LauncherScreen ipSettingsScreen = new IpSettingScreen(activity, controllerId, callback, lastScreen != null ? lastScreen : CredentialsScreen.this);
                        activity.pushScreen(ipSettingsScreen);
                    }
                }
            }
        });

        if (CustomerConfig.showLauncherHelp()) {
            TextView tvHelpMessage = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
            tvHelpMessage.setText(R.string.launcher_credentials_screen_help);
            // The help text is wrapped with id 300, unlike the other views, which use wrapView.
            addView(wrapViewWithId(tvHelpMessage, 300));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        // The label is rebuilt from the translated name on every visibility change, so a language
        // change takes effect the next time the screen is shown.
        label.setText(Html.fromHtml(TranslationManager.format(getScreensActivity().getString(R.string.please_enter_device_password_for_), "<br><i>" + TranslationManager.translate(controllerName) + "</i>")));
        if (passwordField == null) {
            return;
        }
        // The stored password for this controller is reloaded into the field each time, replacing
        // any unsaved text.
        passwordField.setText(ConfigUtils.getPassword(controllerId));
        // For this customer the screen is never used interactively: becoming visible goes back,
        // and becoming hidden submits the stored password.
        if (Customer.isAnyOf(Customer.OCHSNER)) {
            if (visibleToUser) getScreensActivity().onBackPressed();
            else continueButton.performClick();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the activity. The flag only tells a running
        // serial pairing to drop its result.
        canceled = true;
        return false;
    }

    @Override
    public String toString() {
        return "CredentialsScreen " + super.toString();
    }
}
