/*
 * Adapts a dialog button click into a validation step. It holds only final references set once, so
 * every click of the same button reuses the same layouts and callback.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.generic.BinaryFunction;

/**
 * Button callback that hands the owner, three layouts, the callback and the clicked dialog to
 * ManualEntryItem.startCheck.
 */
final class ValidatedSaveCallback implements MaterialDialog.SingleButtonCallback {
    private final ManualEntryItem owner;
    private final TextInputLayout thirdLayout;
    private final TextInputLayout secondLayout;
    private final TextInputLayout fourthLayout;
    private final BinaryFunction callback;

    /**
     * The layouts arrive in second, third, fourth order and are stored by name, so the order in
     * which the fields are declared has no effect on what is forwarded.
     */
    ValidatedSaveCallback(ManualEntryItem owner, TextInputLayout secondLayout, TextInputLayout thirdLayout, TextInputLayout fourthLayout,
            BinaryFunction callback) {
        this.owner = owner;
        this.thirdLayout = thirdLayout;
        this.secondLayout = secondLayout;
        this.fourthLayout = fourthLayout;
        this.callback = callback;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        // The dialog that raised the click goes last, so startCheck works on that dialog; the
        // button action is dropped.
        owner.startCheck( secondLayout, thirdLayout, fourthLayout, callback, dialog);
    }
}
