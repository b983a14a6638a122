/*
 * Dialog input callback that passes the entered text, with the owner screen and controller id kept
 * from construction, to ConfigListScreen.onInput; the dialog is not passed on.
 */
package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.MaterialDialog;

final class InputListener implements MaterialDialog.InputCallback {
    private final ConfigListScreen owner;
    private final String controllerId;

    InputListener(ConfigListScreen owner, String controllerId) {
        this.owner = owner;
        this.controllerId = controllerId;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence input) {
        ConfigListScreen.onInput(owner, controllerId, input);
    }
}
