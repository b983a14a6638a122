package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Button callback that captures three input layouts and forwards them to
 * ManualEntryItem.validateFields. The clicked dialog and button are not passed on.
 */
final class ValidateFieldsCallback implements MaterialDialog.SingleButtonCallback {
    private final TextInputLayout firstLayout;
    private final TextInputLayout secondLayout;
    private final TextInputLayout thirdLayout;

    ValidateFieldsCallback(TextInputLayout firstLayout, TextInputLayout secondLayout, TextInputLayout thirdLayout) {
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        // Layouts are passed in constructor order: first, second, third.
        ManualEntryItem.validateFields(firstLayout, secondLayout, thirdLayout);
    }
}
