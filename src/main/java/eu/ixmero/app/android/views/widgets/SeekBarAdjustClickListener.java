/*
 * Click listener built per seek bar binding through create, which is the only entry point since
 * the constructor is private. All four fields are final, so every click acts on the same seek bar,
 * control and context the listener was made with. Because the clicked view is not consulted, one
 * listener may be attached to any view and still adjust only its captured seek bar.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import eu.ixmero.device.advanced.AdvancedThermostatControl;

/**
 * Click handler that ignores the clicked view. It passes the widget, seek bar, control and context
 * captured at creation to AdvancedThermostatView.stepDown.
 */
final class SeekBarAdjustClickListener implements View.OnClickListener {
    private final AppCompatSeekBar seekBar;
    private final AdvancedThermostatControl callback;
    private final AdvancedThermostatView thermostatWidget;
    private final Context context;

    private SeekBarAdjustClickListener(AdvancedThermostatView thermostatWidget, AppCompatSeekBar seekBar, AdvancedThermostatControl callback, Context context) {
        this.thermostatWidget = thermostatWidget;
        this.seekBar = seekBar;
        this.callback = callback;
        this.context = context;
    }

    public static View.OnClickListener create(AdvancedThermostatView thermostatWidget, AppCompatSeekBar seekBar, AdvancedThermostatControl callback, Context context) {
        return new SeekBarAdjustClickListener(thermostatWidget, seekBar, callback, context);
    }

    @Override
    public final void onClick(View view) {
        // Nothing is returned to the view; any change to the seek bar or the control is left to
        // stepDown.
        this.thermostatWidget.stepDown(this.seekBar, this.callback, this.context);
    }

}
