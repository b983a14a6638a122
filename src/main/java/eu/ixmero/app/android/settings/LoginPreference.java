/*
 * Settings row for logging one role in or out. The login stored per config and role uid holds the
 * text the user entered. The role counts as logged in when that text equals the role's password,
 * and the icon, the summary and the click all rely on this comparison. A click offers logout when
 * logged in, a confirm-only login when the role's password is empty, or a password prompt
 * otherwise; each path saves the login and its time and reloads authorization before refreshing
 * the row.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import org.apache.commons.lang3.ObjectUtils;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.RoleInfo;

public final class LoginPreference extends SettingsItem {
    /**
     * The title methods handle null, but getSummary, getIconResource and isPasswordCorrect read
     * its uid and so need a non-null role.
     */
    RoleInfo role;

    public LoginPreference(Context context, RoleInfo role) {
        super(context);
        this.role = role;
    }

    @Override
    public final int getIconResource() {
        if (isPasswordCorrect()) {
            return R.raw.account;
        } else {
            return R.raw.account_outline;
        }
    }

    @Override
    public final int getTitleResource() {
        if (this.role == null) {
            return R.string.end_user;
        } else {
            return 0;
        }
    }

    @Override
    public final String getTitleString() {
        if (this.role != null) {
            return this.role.name;
        }
        return null;
    }

    @Override
    public final String getSummary() {
        String id = ConfigUtils.getLogin(GlobalContext.configId, this.role.getUid());
        // No stored login at all means logged out, whatever the role's password is.
        if (id == null) {
            return getResources().getString(R.string.not_logged_in);
        }
        if (isPasswordCorrect()) {
            // A role whose password is empty and whose stored login is also empty reads as logged
            // in without password.
            if (!hasPassword()) {
                return getResources().getString(R.string.logged_in_without_password);
            } else {
                return getResources().getString(R.string.logged_in);
            }
        }
        return getResources().getString(R.string.not_logged_in);
    }

    private boolean hasPassword() {
        return this.role != null && this.role.password != null && !this.role.password.isEmpty();
    }

    /**
     * ObjectUtils.equals handles null: a role with a null password and no stored login counts as
     * correct, and a stored "1234" matches only the password "1234".
     */
    private boolean isPasswordCorrect() {
        String password = ConfigUtils.getLogin(GlobalContext.configId, this.role.getUid());
        return ObjectUtils.equals(this.role.password, password);
    }

    @Override
    public final void onClick(View view) {
        // With no role, or a role whose password is null, clicks do nothing; an empty password
        // still takes the confirm-only path below.
        if (this.role != null && this.role.password != null) {
            if (isPasswordCorrect()) {
                new AnalogDialog.AnalogDialogBuilder(getContext())
                        .title(getResources().getString(R.string.log_out) + "?")
                        .positiveText(R.string.ok)
                        .neutralText(R.string.cancel)
                        .onPositive((dialog, which) -> {
                            // Clearing the login and its time before reloading authorization means
                            // the reload sees the role as logged out.
                            ConfigUtils.setLogin(GlobalContext.configId, this.role.getUid(), null);
                            ConfigUtils.setLoginTime(GlobalContext.configId, this.role.getUid(), null);
                            ConfigUtils.reloadAuthorization();
                            refresh();
                            ToastUtils.showToastFromContext(getContext(), R.string.logged_out);
                        })
                        .show();
            } else {
                if (!hasPassword()) {
                    new AnalogDialog.AnalogDialogBuilder(getContext())
                            .title(getResources().getString(R.string.log_in) + "?")
                            .positiveText(R.string.ok)
                            .neutralText(R.string.cancel)
                            .onPositive((dialog, which) -> {
                                // Storing the empty string makes it equal the role's empty
                                // password, so isPasswordCorrect then passes.
                                ConfigUtils.setLogin(GlobalContext.configId, this.role.getUid(), "");
                                ConfigUtils.setLoginTime(GlobalContext.configId, this.role.getUid(), org.joda.time.DateTime.now());
                                ConfigUtils.reloadAuthorization();
                                refresh();
                                ToastUtils.showToastFromContext(getContext(), R.string.logged_in);
                            })
                            .show();
                } else {
                    new AnalogDialog.AnalogDialogBuilder(getContext())
                            .title(R.string.password)
                            .input(getResources().getString(R.string.password_for_access_to_protected_items), null, true, (dialog, input) -> {
                                ViewUtils.hideKeyboard(getContext(), dialog.getInputEditText());
                                // The entry is trimmed, so typing " 1234 " when the password is
                                // "1234" logs in.
                                String psw = input.toString().trim();

                                // The entry is stored even when it is wrong; the check below then
                                // reports the wrong password, and the summary shows not logged in.
                                ConfigUtils.setLogin(GlobalContext.configId, this.role.getUid(), psw);
                                ConfigUtils.setLoginTime(GlobalContext.configId, this.role.getUid(), org.joda.time.DateTime.now());
                                ConfigUtils.reloadAuthorization();
                                if (isPasswordCorrect())
                                    ToastUtils.showToastFromContext(getContext(), R.string.logged_in);
                                else
                                    ToastUtils.showToastFromContext(getContext(), R.string.wrong_password);
                                refresh();
                            }).positiveText(R.string.ok)
                            .neutralText(R.string.cancel)
                            .onNeutral((dialog, which) -> ViewUtils.hideKeyboard(getContext(), dialog.getInputEditText()))
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .show();
                }
            }
        }
    }
}
