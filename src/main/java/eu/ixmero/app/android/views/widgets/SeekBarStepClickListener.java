/*
 * Click listener built per seek bar binding through create, which is the only entry point since
 * the constructor is private. All four fields are final, so every click acts on the same seek bar,
 * control and context the listener was made with. One listener may be attached to any view and
 * still step only its captured seek bar.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import eu.ixmero.device.advanced.AdvancedThermostatControl;

/**
 * Same captured values as SeekBarAdjustClickListener, but routed to stepUp instead. The
 * click's view argument is ignored here too.
 */
final class SeekBarStepClickListener implements View.OnClickListener {

    private final AdvancedThermostatView thermostatWidget;
    private final AppCompatSeekBar seekBar;
    private final AdvancedThermostatControl callback;
    private final Context context;

    private SeekBarStepClickListener(AdvancedThermostatView thermostatWidget, AppCompatSeekBar seekBar, AdvancedThermostatControl callback, Context context) {
        this.thermostatWidget = thermostatWidget;
        this.seekBar = seekBar;
        this.callback = callback;
        this.context = context;
    }

    public static View.OnClickListener create(AdvancedThermostatView thermostatWidget, AppCompatSeekBar seekBar, AdvancedThermostatControl callback, Context context) {
        return new SeekBarStepClickListener(thermostatWidget, seekBar, callback, context);
    }

    @Override
    public final void onClick(View view) {
        // Nothing is returned to the view; any change to the seek bar or the control is left to
        // stepUp.
        this.thermostatWidget.stepUp(this.seekBar, this.callback, this.context);
    }

}
