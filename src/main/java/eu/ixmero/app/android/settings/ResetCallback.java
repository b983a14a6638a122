/*
 * Shared input callback that ignores typed text, for dialogs that show an input field but act only
 * through their buttons.
 */
package eu.ixmero.app.android.settings;

import com.afollestad.materialdialogs.MaterialDialog;

final class ResetCallback implements MaterialDialog.InputCallback {
    private static final ResetCallback INSTANCE = new ResetCallback();

    private ResetCallback() {

    }

    public static MaterialDialog.InputCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence input) {
        // NOOP: the entry is read by the button callbacks
    }
}
