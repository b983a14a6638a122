/*
 * Dialog button callback that keeps a StaticIpItem and four text input layouts fixed at
 * construction, and on click forwards them, together with the clicked dialog, to startSave.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

final class ValidateListener implements MaterialDialog.SingleButtonCallback {
    private final StaticIpItem owner;
    private final TextInputLayout firstLayout;
    private final TextInputLayout secondLayout;
    private final TextInputLayout thirdLayout;
    private final TextInputLayout fourthLayout;

    ValidateListener(StaticIpItem staticIpItem, TextInputLayout firstLayout, TextInputLayout secondLayout, TextInputLayout thirdLayout, TextInputLayout fourthLayout) {
        this.owner = staticIpItem;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
    }

    /**
     * Layouts are passed in constructor order, so whoever builds this listener must supply them in
     * the order startSave expects.
     */
    @Override public final void onClick(MaterialDialog dialog, DialogAction which) {
        this.owner.startSave( this.firstLayout, this.secondLayout, this.thirdLayout, this.fourthLayout, dialog);
    }
}
