/*
 * Dialog button callback that, on any click, passes the stored LauncherActivity, Controller, list
 * and name to the static LauncherActivity.retryPairing, ignoring which dialog or button fired it.
 */
package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.ft12.Controller;

import java.util.List;

final class LauncherSettingsDialogCallback implements MaterialDialog.SingleButtonCallback {

    private final LauncherActivity launcher;
    private final Controller item;
    /**
     * The list is stored by reference, so retryPairing gets the same list object the creator
     * holds, including changes made before the click.
     */
    private final List list;
    private final String name;

    LauncherSettingsDialogCallback(final LauncherActivity launcher, final Controller item, final List list, final String name) {
        this.launcher = launcher;
        this.item = item;
        this.list = list;
        this.name = name;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        LauncherActivity.retryPairing(this.launcher, this.item, this.list, this.name);
    }
}
