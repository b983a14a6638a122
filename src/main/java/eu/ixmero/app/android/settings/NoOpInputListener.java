/*
 * Shared, stateless input callback that ignores every input event. PasswordItem passes it to
 * dialogs where the button handlers read the typed text from the dialog's edit field later.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.MaterialDialog;

final class NoOpInputListener implements MaterialDialog.InputCallback {

    private static final NoOpInputListener INSTANCE = new NoOpInputListener();

    private NoOpInputListener() {

    }

    public static MaterialDialog.InputCallback instance() {
        return INSTANCE;
    }

    @Override
    public final void onInput(final MaterialDialog materialDialog, final CharSequence charSequence) {
        // NOOP
    }

}
