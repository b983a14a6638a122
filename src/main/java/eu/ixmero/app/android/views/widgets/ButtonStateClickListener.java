/*
 * Click handler that switches a control to a fixed state: the index bound at creation is boxed and
 * passed to setStateIndex on every click, so the button made for index i always selects state i.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.device.advanced.AdvancedThermostatControl;

final class ButtonStateClickListener implements View.OnClickListener {

    private final AdvancedThermostatControl states;

    private final int index;

    private ButtonStateClickListener(AdvancedThermostatControl states, int index) {
        this.states = states;
        this.index = index;
    }

    public static View.OnClickListener create(AdvancedThermostatControl states, int index) {
        return new ButtonStateClickListener(states, index);
    }

    @Override
    public final void onClick(View v) {
        this.states.setStateIndex(Integer.valueOf(this.index));
    }
}
