/*
 * Long-press handler bound to one control and one target index: each long press builds a click
 * action for that target through ButtonBinder and refreshes it. Returning true marks the event as
 * consumed, so Android does not also deliver a click for the same press.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.android.buttons.ButtonBinder;
import eu.ixmero.device.advanced.AdvancedThermostatControl;

final class ButtonLongClickListener2 implements View.OnLongClickListener {

    private final AdvancedThermostatControl states;

    private final int index;

    private final Context context;

    private ButtonLongClickListener2(AdvancedThermostatControl states, int index, Context context) {
        this.states = states;
        this.index = index;
        this.context = context;
    }

    public static View.OnLongClickListener create(AdvancedThermostatControl states, int index, Context context) {
        return new ButtonLongClickListener2(states, index, context);
    }

    @Override
    public final boolean onLongClick(View view) {
        ButtonBinder.createClickAction(states.getTarget(this.index), this.context).refresh();
        return true;
    }
}
