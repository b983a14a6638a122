/*
 * Ends fullscreen for the device button captured at creation by delegating to the toggle listener
 * when the dialog closes; DialogShowListener2 does the opposite when the dialog is shown.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.DialogInterface;

import eu.ixmero.app.android.buttons.DeviceButton;

final class DialogDismissListener2 implements DialogInterface.OnDismissListener {

    private final FullscreenToggleListener listener;
    private final DeviceButton button;

    private DialogDismissListener2(FullscreenToggleListener listener, DeviceButton button) {
        this.listener = listener;
        this.button = button;
    }

    public static DialogInterface.OnDismissListener create(FullscreenToggleListener listener, DeviceButton button) {
        return new DialogDismissListener2(listener, button);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The dialog passed in is unused; only the button and listener captured at creation
        // matter.
        this.listener.exitFullscreen(this.button);
    }
}
