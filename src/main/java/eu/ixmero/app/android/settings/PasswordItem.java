/*
 * Settings row that shows whether the controller's fast-access link is authenticated and, on
 * click, runs a password change for the PLC. The click first filters out cases where no change is
 * allowed: an unauthenticated link (which is offered a reset and restart instead), restricted or
 * listed customers, demo configurations, and an authenticated cloud link that uses the cloud flag.
 * Otherwise it may ask for the stored current password first. It then chains requestNewPassword,
 * onNewPasswordEntered and onNewPasswordConfirmed to enter, validate and repeat the password.
 * Finally it writes the password to the PLC and stores it locally only when the controller stops
 * accepting the old one.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.Customer;
import eu.ixmero.util.CustomerConfig;
import eu.ixmero.ft12.Controller;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.controller.action.cloud.CloudController;
import eu.ixmero.device2.StringValue;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.poller.ClimatixPoller;
import eu.ixmero.poller.PollerDatabase;

import org.apache.log4j.Level;

/**
 * SettingsItem component for changing a password and testing the password.
 */
public final class PasswordItem extends SettingsItem {

    /**
     * Package-private so the password listeners can read the controller uid through it.
     */
    final ControllerRouter device;

    public PasswordItem(Context context, ControllerRouter device) {
        super(context);
        this.device = device;
    }

    @Override
    public final int getTitleResource() {
        return R.string.plc_password;
    }

    @Override
    public final String getSummary() {
        // Only AUTHENTICATED shows the OK text; every other state shows the cannot-connect text.
        final Controller.AuthState auth = this.device.fastAccess.getAuthentication();
        return this.getResources().getString(
                auth == Controller.AuthState.AUTHENTICATED ? R.string.ok : R.string.cannot_connect_to_plc
        );
    }

    @Override
    public final int getIconResource() {
        return R.raw.textbox_password;
    }

    @Override
    public final void onClick(View v) {
        // An unauthenticated link cannot carry a password change, so this dialog only offers
        // PasswordResetListener, which resets initialization and restarts the app.
        if (device.fastAccess.getAuthentication() != Controller.AuthState.AUTHENTICATED) {
            new AnalogDialog.AnalogDialogBuilder(this.getContext())
                    .title(R.string.change_password)
                    .content(R.string.connection_problem)
                    .positiveText(R.string.change).onPositive(new PasswordResetListener(PasswordItem.this))
                    .neutralText(R.string.cancel)
                    .show();
        } else if (CustomerConfig.isRestrictedCustomer() && GlobalContext.isLocal()) {
            // Password cannot be changed locally for this customer
            ToastUtils.showToastFromContext(this.getContext(), R.string.cannot_change_password);
        } else if (Customer.isAnyOf(Customer.REMAK) || GlobalContext.configId.startsWith("demo")) {
            // Password change not permitted for this customer or a demo configuration
            ToastUtils.showToastFromContext(this.getContext(), R.string.cannot_change_password);
        } else {
            final boolean connectedToIcCloud = device.getCloudController().getAuthentication() == Controller.AuthState.AUTHENTICATED;
            // True only when the cloud controller is a CloudController or a
            // eu.ixmero.climatix.json.CloudController with useIcCloud set. Other controller types never block the
            // change.
            final boolean canUseDirectCommunication = (device.getCloudController() instanceof CloudController && ((CloudController) device.getCloudController()).useIcCloud)
                    || (device.getCloudController() instanceof eu.ixmero.climatix.json.CloudController && ((eu.ixmero.climatix.json.CloudController) device.getCloudController()).useIcCloud);
            // Password cannot be changed while connected through the IC cloud
            if (connectedToIcCloud && canUseDirectCommunication) {
                ToastUtils.showToastFromContext(this.getContext(), R.string.cannot_change_password);
            } else {
                // The poller is looked up and cast before the dialog opens, but its authMode flag
                // is read only when the user submits the current password.
                final ClimatixPoller poller = (ClimatixPoller) PollerDatabase.findPoller(device.getControllerInfo().getUid());
                final String controllerPassword = ConfigUtils.getPassword(device.getControllerInfo().getUid());
                // The current password is asked for only when a stored password exists and differs
                // from the one in the controller info. Otherwise the user goes straight to
                // entering a new password.
                if ((controllerPassword != null && !controllerPassword.equals(device.getControllerInfo().password))) {
                    final PasswordItem item = this;
                    ThemeManager.showDialogFromBuilder(
                            new AnalogDialog.AnalogDialogBuilder(this.getContext())
                                    .title(R.string.current_password)
                                    .input(this.getResources().getString(R.string.current_password), null, false, (dialog, oldPassword) -> {
                                        ViewUtils.hideKeyboard(item.getContext(), dialog.getInputEditText());
                                        // Input is trimmed, and blank input returns with no
                                        // message.
                                        final String enteredPassword = oldPassword.toString().trim();
                                        if (enteredPassword.isEmpty()) {
                                            return;
                                        }
                                        // While authMode is set, the entered value is not checked
                                        // at all and the user gets the cannot-connect message
                                        // instead.
                                        if (poller.authMode.get()) {
                                            // Cannot authenticate / something is wrong
                                            ToastUtils.showToastFromContext(item.getContext(), R.string.cannot_connect_to_plc);
                                        } else {
                                            // Compared with the stored password, which is non-null
                                            // here because of the check that opened this dialog.
                                            if (org.apache.commons.lang3.ObjectUtils.equals(enteredPassword, controllerPassword)) {
                                                item.requestNewPassword();
                                            } else {
                                                // Incorrect provided password
                                                ToastUtils.showToastFromContext(item.getContext(), R.string.wrong_password);
                                            }
                                        }
                                    })
                                    .positiveText(R.string.ok)
                                    .neutralText(R.string.cancel)
                                    .onNeutral(new PasswordConfirmListener(PasswordItem.this))
                                    .inputType(524416)
                    );
                } else {
                    requestNewPassword();
                }
            }
        }
    }

    /**
     * Shows the first new-password dialog. Its input callback ignores typing, and the positive
     * handler reads the field instead. With autoDismiss off and touches outside not cancelling,
     * the dialog stays open after a rejected entry so the user can retry; only the handlers close
     * it.
     */
    private void requestNewPassword() {
        ThemeManager.showDialogFromBuilder(
                new AnalogDialog.AnalogDialogBuilder(this.getContext())
                        .title(R.string.enter_new_password)
                        .input(this.getResources().getString(R.string.enter_new_password), null, false, NoOpInputListener.instance())
                        .inputRange(8, 15)
                        .positiveText(R.string.ok)
                        .neutralText(R.string.cancel)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onNeutral(PasswordDismissListener.create(this))
                        .onPositive(PageSingleButtonCallback.create(this))
                        .inputType(524416)
        );
    }

    /**
     * Validates the first entry. If it passes, this replaces the dialog with a second one asking
     * for the same password again and hands the accepted value to PageInputCallback.
     */
    static void onNewPasswordEntered(PasswordItem item, MaterialDialog dialog) {
        ViewUtils.hideKeyboard(item.getContext(), dialog.getInputEditText());
        final String newPassword = dialog.getInputEditText().getText().toString().trim();
        // Strength rule: 8 to 15 characters, with at least one ASCII lowercase letter, one ASCII
        // uppercase letter, and either an ASCII digit or a printable ASCII symbol.
        boolean strongEnough = true;
        // Length must be 8 to 15 and the characters must cover the required classes
        if (newPassword != null && newPassword.length() >= 8 && newPassword.length() <= 15) {
            boolean hasFirstClass = false;
            boolean hasSecondClass = false;
            boolean hasThirdClass = false;
            boolean hasOtherClass = false;
            for (int i = 0; i < newPassword.length(); i++) {
                hasFirstClass |= org.apache.commons.lang3.CharUtils.isAsciiAlphaLower(newPassword.charAt(i));
                hasSecondClass |= org.apache.commons.lang3.CharUtils.isAsciiAlphaUpper(newPassword.charAt(i));
                hasThirdClass |= org.apache.commons.lang3.CharUtils.isAsciiNumeric(newPassword.charAt(i));
                hasOtherClass |= org.apache.commons.lang3.CharUtils.isAsciiPrintable(newPassword.charAt(i))
                        && !org.apache.commons.lang3.CharUtils.isAsciiAlphanumeric(newPassword.charAt(i));
            }
            // Because && binds tighter than ||, this rejects a password that lacks a lowercase
            // letter, lacks an uppercase letter, or lacks both a digit and a symbol. Abcdefg1
            // passes, and Abcdefgh! passes through its symbol. Abcdefgh fails because it has
            // neither a digit nor a symbol, abcdefg1 fails because it has no uppercase letter, and
            // any 16-character entry fails on length.
            if (!hasFirstClass || !hasSecondClass || !hasThirdClass && !hasOtherClass) {
                strongEnough = false;
            }
        } else {
            strongEnough = false;
        }
        // A weak entry shows a toast and returns without dismissing, so the first dialog stays
        // open.
        if (!strongEnough) {
            ToastUtils.showToastFromContext(item.getContext(), R.string.password_too_weak);
            return;
        }
        // A new password equal to the stored one is rejected the same way, and the dialog stays
        // open.
        if (org.apache.commons.lang3.ObjectUtils.equals(newPassword, ConfigUtils.getPassword(item.device.getControllerInfo().getUid()))) {
            ToastUtils.showToastFromContext(item.getContext(), R.string.same_as_current_password);
            return;
        }
        // The first dialog closes only once both checks pass, just before the repeat dialog opens.
        dialog.dismiss();
        ThemeManager.showDialogFromBuilder(
                new AnalogDialog.AnalogDialogBuilder(item.getContext())
                        .title(R.string.enter_new_password_again)
                        .input(item.getResources().getString(R.string.enter_new_password_again), null, false, ResetCallback.getInstance())
                        .inputRange(8, 15)
                        .positiveText(R.string.ok)
                        .neutralText(R.string.cancel)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onNeutral(new PageButtonCallback(item))
                        .onPositive(new PageInputCallback(item, newPassword))
                        .inputType(524416)
        );
    }

    /**
     * Closes the repeat dialog after hiding the keyboard; the explicit dismiss is needed because
     * that dialog also has autoDismiss off.
     */
    static void onRepeatPasswordCancelled(PasswordItem item, MaterialDialog dialog) {
        ViewUtils.hideKeyboard(item.getContext(), dialog.getInputEditText());
        dialog.dismiss();
    }

    /**
     * Final step: the repeated entry must equal the value accepted earlier, and only then is the
     * change tried on the PLC.
     */
    static void onNewPasswordConfirmed(PasswordItem item, String newPassword, MaterialDialog dialog) {
        ViewUtils.hideKeyboard(item.getContext(), dialog.getInputEditText());
        // On a mismatch the repeat dialog stays open for another try.
        if (!org.apache.commons.lang3.ObjectUtils.equals(newPassword, dialog.getInputEditText().getText().toString().trim())) {
            ToastUtils.showToastFromContext(item.getContext(), R.string.passwords_do_not_match);
            return;
        }
        ToastUtils.showToastFromContext(item.getContext(), R.string.wait_please);
        // The PLC password is the JSON password object; the controller is polled after each
        // step, so the authentication state read next reflects it.
        final StringValue passwordDevice = item.device.specialDevices.jsonPassDevice;
        // The dummy action and its check come before the write, so a link that already fails
        // leaves the PLC untouched.
        item.device.sendDummyAction();
        if (item.device.fastAccess.getAuthentication() == Controller.AuthState.NOT_AUTHENTICATED) {
            ToastUtils.showToastFromContext(item.getContext(), R.string.connection_problem);
        } else {
            AppLog.log(Level.INFO, "Changing password in PLC");
            passwordDevice.setValue(newPassword);
            item.device.sendDummyAction();
            // The stored password no longer authenticates after a successful change
            if (item.device.fastAccess.getAuthentication() == Controller.AuthState.NOT_AUTHENTICATED) {
                // Only now is the new password stored locally. If the old password still
                // authenticates, the change counts as failed and the stored password is kept.
                ConfigUtils.setPassword(newPassword, item.device.getControllerInfo().getUid());
                ToastUtils.showToastFromContext(item.getContext(), R.string.password_change_successful);
            } else {
                ToastUtils.showToastFromContext(item.getContext(), R.string.cannot_change_password);
            }
            // Refresh runs after either outcome of the write, but not after a connection problem.
            item.refresh();
        }
        // Reached on every path past the match check, so the repeat dialog closes after an
        // attempted change and after a connection problem.
        dialog.dismiss();
    }

}
