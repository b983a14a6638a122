/*
 * Lets checked changes of an IxmeroSwitchButton be handled by its static notifyCheckedChange;
 * create yields one listener for each pair of switch and forwarding listener. The view that fired
 * the event is passed along too, so the handler receives both that view and the fixed switch.
 */
package eu.ixmero.app.android.buttons;

import android.widget.CompoundButton;

/**
 * Every checked change goes to IxmeroSwitchButton.notifyCheckedChange with the switch and the
 * forwarded listener fixed at creation.
 */
final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final IxmeroSwitchButton button;
    private final CompoundButton.OnCheckedChangeListener listener;

    private SwitchCheckedListener(IxmeroSwitchButton button, CompoundButton.OnCheckedChangeListener listener) {
        this.button = button;
        this.listener = listener;
    }

    public static CompoundButton.OnCheckedChangeListener create(IxmeroSwitchButton button, CompoundButton.OnCheckedChangeListener forwardingListener) {
        return new SwitchCheckedListener(button, forwardingListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        IxmeroSwitchButton.notifyCheckedChange(button, listener, buttonView, isChecked);
    }
}
