/*
 * Layout listener that re-renders a DeviceButton icon whenever the button's bounds change.
 */
package eu.ixmero.app.android.buttons;

import android.view.View;

final class ButtonLayoutListener implements View.OnLayoutChangeListener {
    private final DeviceButton button;

    private ButtonLayoutListener(DeviceButton button) {
        this.button = button;
    }

    public static View.OnLayoutChangeListener create(DeviceButton button) {
        return new ButtonLayoutListener(button);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // Zero makes redrawIcon derive the icon size again from the new measured height
            // instead of reusing the old size.
            button.iconSize = 0;
            button.redrawIcon();
        }
    }
}
