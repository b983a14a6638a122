/*
 * When the dialog is shown, switches the captured device button into fullscreen through the toggle
 * listener; the DialogInterface argument is ignored and the matching dismiss listener reverses it.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.DialogInterface;

import eu.ixmero.app.android.buttons.DeviceButton;

final class DialogShowListener2 implements DialogInterface.OnShowListener {

    private final FullscreenToggleListener listener;
    private final DeviceButton button;

    private DialogShowListener2(FullscreenToggleListener listener, DeviceButton button) {
        this.listener = listener;
        this.button = button;
    }

    public static DialogInterface.OnShowListener create(FullscreenToggleListener listener, DeviceButton button) {
        return new DialogShowListener2(listener, button);
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        this.listener.enterFullscreen(this.button);
    }
}
