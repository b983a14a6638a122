/*
 * Captures everything a validated save needs so that ManualEntryItem.check can run later, on
 * whatever thread the Runnable is handed to. Because the constructor is private, create is the
 * only entry point.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.generic.BinaryFunction;

final class ValidatedSaveRunnable implements Runnable {
    private final ManualEntryItem owner;
    private final TextInputLayout thirdLayout;
    private final TextInputLayout secondLayout;
    private final TextInputLayout fourthLayout;
    private final MaterialDialog dialog;
    private final BinaryFunction callback;

    /**
     * The layouts are matched by parameter name, not by field order, so second, third and fourth
     * reach check in that order.
     */
    private ValidatedSaveRunnable(ManualEntryItem owner, TextInputLayout secondLayout, TextInputLayout thirdLayout, TextInputLayout fourthLayout,
            MaterialDialog dialog, BinaryFunction callback) {
        this.owner = owner;
        this.thirdLayout = thirdLayout;
        this.secondLayout = secondLayout;
        this.fourthLayout = fourthLayout;
        this.dialog = dialog;
        this.callback = callback;
    }

    public static Runnable create(ManualEntryItem owner, TextInputLayout secondLayout, TextInputLayout thirdLayout, TextInputLayout fourthLayout,
            MaterialDialog dialog, BinaryFunction callback) {
        return new ValidatedSaveRunnable(owner, secondLayout, thirdLayout, fourthLayout, dialog, callback);
    }

    @Override
    public final void run() {
        // Here check takes the dialog before the callback, while ValidatedSaveCallback passes the
        // callback before the dialog to startCheck.
        owner.check( secondLayout, thirdLayout, fourthLayout, dialog, callback);
    }
}
