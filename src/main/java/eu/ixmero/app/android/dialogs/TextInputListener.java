/*
 * Passes the text typed into an input dialog, converted to a String, to the StringValue it was
 * built with.
 */
package eu.ixmero.app.android.dialogs;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.device2.StringValue;

public final class TextInputListener implements MaterialDialog.InputCallback {
    private final StringValue callback;

    public TextInputListener(StringValue value) {
        this.callback = value;
    }


    @Override
    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
        callback.setStringValue(charSequence.toString());
    }
}
