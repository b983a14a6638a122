/*
 * Collects a host and port for one controller, stores them through ConfigUtils, and then pairs the
 * controller directly on a background thread. The constructor builds the label, both text fields
 * and both buttons. onVisibilityChanged fills the label and fields from stored config, the find
 * button fills the fields from a selected device, and the continue button validates and saves
 * them. After pairing, the stored connection selection decides the next step: CLOUD and BOTH move
 * on to a hub or cloud settings screen, while any other selection hands the result to the
 * callback. The canceled flag is set on back press and cleared on each continue, and the pairing
 * thread reads it so that a late result is dropped.
 */
package eu.ixmero.app.android.launcher;

import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;

import net.nightwhistler.htmlspanner.HtmlSpanner;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.LanguageManager;
import eu.ixmero.app.android.managers.PairingManager;
import eu.ixmero.app.android.managers.ClimatixHelper;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.ft12.Controller;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.CloudType;
import eu.ixmero.info.controllerinfo.ConnectionSelection;
import eu.ixmero.info.controllerinfo.ConnectionType;
import eu.ixmero.translation.TranslationManager;
import eu.ixmero.util.AppLog;

public final class IpSettingScreen extends LauncherScreen {

  /**
   * Used on each click and each visibility change to look up the ControllerRouter in
   * ControllerRegistry, and also passed as the key to several ConfigUtils calls.
   */
  String controllerId;
  private TextView label;
  EditText ipField;
  EditText portField;
  private AppCompatButton findButton;
  private AppCompatButton continueButton;
  /**
   * Volatile because the UI thread writes it in onBackPressed and in the click handler, while the
   * pairing thread reads it once pairController returns.
   */
  volatile boolean canceled;

  public IpSettingScreen(
      final LauncherActivity activity,
      String controllerId,
      final Mapper<Void, ConfigStatus> callback,
      final LauncherScreen parent) {
    super(activity);
    this.controllerId = controllerId;
    // Captured so the lambdas inside the anonymous listener below can pass this screen as the
    // parent of the next screen, because inside that listener `this` refers to the listener.
    IpSettingScreen screen = this;

    label = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
    addView(wrapView(label));

    TextInputLayout hostInput =
        (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
    ipField = (EditText) hostInput.findViewById(R.id.edittext);
    hostInput.setHint(activity.getString(R.string.ip_or_dns_name));

    ipField.setSingleLine();
    // The no-suggestions flag combined with the visible-password variation keeps keyboard
    // prediction from altering a typed host name or IP address.
    ipField.setInputType(
        InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    addView(wrapView(hostInput));

    TextInputLayout portInput =
        (TextInputLayout) getInflater().inflate(R.layout.launcher_edittext, null);
    portField = (EditText) portInput.findViewById(R.id.edittext);
    portInput.setHint(new HtmlSpanner().fromHtml(activity.getString(R.string.network_port__)));

    portField.setSingleLine();
    // A numeric keyboard still allows an empty field, and the parse below catches that case.
    portField.setInputType(InputType.TYPE_CLASS_NUMBER);
    addView(wrapView(portInput));

    findButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
    findButton.setText(R.string.find);
    addView(wrapView(findButton));

    // Choosing a discovered device overwrites both fields with its host and port. Nothing is saved
    // until continue is pressed.
    ClimatixHelper.bindSelectAction(
        getContext(),
        findButton,
        selectedDevice -> {
          ipField.setText(selectedDevice.host);
          portField.setText(String.valueOf(selectedDevice.port));
        });

    continueButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
    continueButton.setText(R.string.continue_);
    addView(wrapView(continueButton));

    continueButton.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(final View v) {
            // The router is looked up again on every click, and the cast assumes that the registry
            // entry for controllerId is a ControllerRouter.
            final ControllerRouter router =
                (ControllerRouter) ControllerRegistry.getController(controllerId);
            // Cleared on every attempt so that a back press during an earlier pairing does not
            // suppress this one.
            canceled = false;

            String host = ipField.getText().toString();
            // On empty text the stored host is cleared, the field is refilled with whatever
            // getHost now returns, a toast is shown, and no port handling or pairing happens.
            if (host == null || ipField.getText().toString().isEmpty()) {
              ConfigUtils.setHost(null, controllerId);
              ipField.setText(ConfigUtils.getHost(controllerId));
              ToastUtils.showToast(activity, R.string.missing_address_or_port);
              return;
            }

            // Only when setHost returns true are the stored MAC, the init state (reset to NONE)
            // and the disabled topology items cleared.
            if (ConfigUtils.setHost(ipField.getText().toString(), controllerId)) {
              ConfigUtils.removeMac(controllerId);
              ConfigUtils.setControllerInitStatus(controllerId, Controller.InitState.NONE);
              ConfigUtils.clearDisabledTopologyItems(GlobalContext.configId);
            }

            try {
              // Empty or non-numeric text such as "" or "80a" throws NumberFormatException, which
              // the catch below handles.
              Long port = Long.parseLong(portField.getText().toString());

              // Accepts 1 to 65535 inclusive, so "0" or "70000" shows a range toast and stops. The
              // host saved above stays saved.
              if (port < 1 || port > 65535) {
                ToastUtils.showToast(activity, R.string.network_port_out_of_range);
                return;
              }

              // The port is stored under the controller info uid, and when setPort returns true
              // the same three resets as for the host apply.
              if (ConfigUtils.setPort(port, router.getControllerInfo().getUid())) {
                ConfigUtils.removeMac(controllerId);
                ConfigUtils.setControllerInitStatus(controllerId, Controller.InitState.NONE);
                ConfigUtils.clearDisabledTopologyItems(GlobalContext.configId);
              }

            } catch (Exception ex) {
              // Any failure in the block above clears the stored port and reloads the field from
              // getPort, which leaves it blank if getPort returns null. The attempt then ends with
              // a toast.
              ConfigUtils.setPort((Long) null, controllerId);
              Long port = ConfigUtils.getPort(controllerId);
              portField.setText(port != null ? port.toString() : null);
              ToastUtils.showToast(activity, R.string.missing_address_or_port);
              return;
            }

            // Pairing runs off the UI thread, and the thread is named after the controller. Every
            // UI change that follows the result is posted back with UiThread.runOnUiThread.
            new Thread(
                    () -> {
                      activity.openScreenByName(
                          TranslationManager.format(
                              getContext().getString(R.string.contacting),
                              LanguageManager.translate2(router.getControllerInfo().name)));
                      // Forces a direct connection before pairController, which returns its
                      // ConfigStatus only when it finishes.
                      router.setConnectionType(ConnectionType.DIRECT);
                      final ConfigStatus configStatus = PairingManager.pairController(router);

                      // If back was pressed while pairing ran, the result is discarded without a
                      // toast or a screen change.
                      if (canceled) {
                        return;
                      }

                      ToastUtils.showToast(activity, configStatus.toString());

                      ConnectionSelection connectionSelection =
                          ConfigUtils.getConnectionSelection(
                              router.getControllerInfo().getUid());

                      // For CLOUD or BOTH, a successful local pairing continues to cloud setup.
                      // Any other selection takes the else branch and finishes through the
                      // callback.
                      if (connectionSelection == ConnectionSelection.CLOUD
                          || connectionSelection == ConnectionSelection.BOTH) {

                        UiThread.runOnUiThread(
                            () -> {
                              if (configStatus == ConfigStatus.OK) {

                                // The MAC is read from the paired router and handed to the next
                                // screen, so it is only available on the OK path.
                                final String mac =
                                    router.specialDevices.macDevice.getStringValue().getValue();

                                // The cloud type chooses between HubSettingScreen and
                                // CloudSettingScreen. Both are pushed with this screen as their
                                // parent.
                                if (ConfigUtils.getCloudType(controllerId)
                                    != CloudType.SIEMENS) {
                                  activity.pushScreen(
                                      new HubSettingScreen(
                                          activity,
                                          controllerId,
                                          callback,
                                          screen,
                                          mac));

                                } else {
                                  activity.pushScreen(
                                      new CloudSettingScreen(
                                          activity,
                                          controllerId,
                                          callback,
                                          screen,
                                          mac));
                                }
                              } else {

                                // Not cancelable, so the user must either retry, which runs the
                                // activity's back handling, or choose cloud only.
                                new AnalogDialog.AnalogDialogBuilder(activity)
                                    .title(R.string.fetching_failed)
                                    .content(configStatus.toString())
                                    .cancelable(false)
                                    .positiveText(getContext().getString(R.string.retry).toUpperCase())
                                    .onPositive(
                                        (dialog, which) ->
                                            activity.onBackPressed())
                                    .negativeText(
                                        getContext()
                                            .getString(R.string.cloud_only)
                                            .toUpperCase())
                                    .onNegative(
                                        (dialog, which) -> {
                                          // Cloud only stores the CLOUD selection and replaces the
                                          // top screen with a settings screen whose MAC is null
                                          // and whose parent is this screen's parent.
                                          ConfigUtils.setConnectionSelection(
                                              ConnectionSelection.CLOUD, controllerId);
                                          if (ConfigUtils.getCloudType(controllerId)
                                              == CloudType.SIEMENS) {
                                            activity.replaceTopScreen(
                                                new CloudSettingScreen(
                                                    activity,
                                                    controllerId,
                                                    callback,
                                                    parent,
                                                    null));

                                          } else {
                                            activity.replaceTopScreen(
                                                new HubSettingScreen(
                                                    activity,
                                                    controllerId,
                                                    callback,
                                                    parent,
                                                    null));
                                          }
                                        })
                                    .show();
                              }

                            });

                      } else {

                        UiThread.runOnUiThread(
                            () -> {
                              if (configStatus == ConfigStatus.OK) {
                                if (callback != null) {

                                  try {
                                    // A null callback makes success a no-op. An exception from the
                                    // callback shows a toast, is logged and reloads the activity.
                                    callback.map(configStatus);

                                  } catch (Exception e) {
                                    ToastUtils.showToast(activity, R.string.a_problem_has_occured);
                                    AppLog.error("Callback problem", e);
                                    activity.reload(true);
                                  }
                                }

                              } else {
                                MaterialDialog.Builder builder =
                                    new AnalogDialog.AnalogDialogBuilder(activity)
                                        .title(R.string.fetching_failed)
                                        .content(configStatus.toString())
                                        .cancelable(false)
                                        .positiveText(getContext().getString(R.string.retry).toUpperCase())
                                        .onPositive(
                                            (dialog, which) ->
                                                activity.onBackPressed());

                                // Skip is offered only when the theme store lists more than one
                                // controller. With a single controller the dialog has only retry.
                                if (Collections.unmodifiableList(
                                            GlobalContext.themeStore.controllers.children)
                                        .size()
                                    > 1) {
                                  builder
                                      .negativeText(
                                          getContext().getString(R.string.skip).toUpperCase());
                                  builder
                                      .onNegative(
                                          (dialog, which) -> {
                                            // Skipping marks the controller SKIPPED and still
                                            // calls the callback, passing the failed status.
                                            ConfigUtils.setControllerInitStatus(
                                                controllerId, Controller.InitState.SKIPPED);

                                            if (callback != null) {

                                              try {
                                                callback.map(configStatus);

                                              } catch (Exception e) {
                                                ToastUtils.showToast(
                                                    activity,
                                                    R.string.a_problem_has_occured);
                                                AppLog.error(
                                                    "Callback problem",
                                                    e);
                                                activity.reload(true);
                                              }
                                            }
                                          });
                                }

                                builder.show();
                              }
                            });
                      }
                    },
                    "Controller local fetching: " + router.getControllerInfo().name)
                .start();
          }
        });
  }

  @Override
  public void onVisibilityChanged(final boolean visible) {
    // Runs on every visibility change whatever the visible flag is, rebuilding the label with the
    // translated controller name in italics on a new line.
    ControllerRouter router =
        (ControllerRouter) ControllerRegistry.getController(controllerId);
    final String contact =
        "<br><i>"
            + LanguageManager.translate2(router.getControllerInfo().name)
            + "</i>";
    final String labelHtml =
        TranslationManager.format(
            getScreensActivity().getString(R.string.enter_address_and_port_of_), contact);
    final Spanned spanned = new HtmlSpanner().fromHtml(labelHtml);
    label.setText(spanned);
    // Reloads both fields from stored config keyed by uid, so unsaved edits are replaced. A null
    // port leaves the port field blank.
    ipField.setText(ConfigUtils.getHost(router.getControllerInfo().getUid()));
    Long port = ConfigUtils.getPort(router.getControllerInfo().getUid());
    portField.setText(port != null ? port.toString() : null);
  }

  @Override
  public boolean onBackPressed() {
    // Marks any pairing that is running as canceled, so its result is ignored when it returns.
    canceled = true;
    return false;
  }

  @Override
  public String toString() {
    return "IPSettingScreen " + super.toString();
  }
}
