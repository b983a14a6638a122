/*
 * Runnable that captures a StaticIpItem, four text input layouts and a dialog, and when run calls
 * saveStaticParams with exactly those references. Capturing them at create time means
 * saveStaticParams sees the objects chosen then, however late run is invoked.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

final class ValidateTask implements Runnable {
    private final StaticIpItem owner;
    private final TextInputLayout firstLayout;
    private final TextInputLayout secondLayout;
    private final TextInputLayout thirdLayout;
    private final TextInputLayout fourthLayout;
    private final MaterialDialog dialog;

    /**
     * Private; create is the only way to obtain one, and it returns the task typed as a plain
     * Runnable.
     */
    private ValidateTask(StaticIpItem staticIpItem, TextInputLayout firstLayout, TextInputLayout secondLayout, TextInputLayout thirdLayout, TextInputLayout fourthLayout, MaterialDialog dialog) {
        this.owner = staticIpItem;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.dialog = dialog;
    }

    public static Runnable create(StaticIpItem staticIpItem, TextInputLayout firstLayout, TextInputLayout secondLayout, TextInputLayout thirdLayout, TextInputLayout fourthLayout, MaterialDialog dialog) {
        return new ValidateTask(staticIpItem, firstLayout, secondLayout, thirdLayout, fourthLayout, dialog);
    }

    @Override public final void run() {
        // Argument order mirrors the constructor, first through fourth layout and then the dialog;
        // swapping any two would feed saveStaticParams the wrong fields.
        this.owner.saveStaticParams( this.firstLayout, this.secondLayout, this.thirdLayout, this.fourthLayout, this.dialog);
    }
}
