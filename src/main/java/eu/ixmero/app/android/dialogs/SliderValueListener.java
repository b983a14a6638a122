/*
 * When the button is pressed, turns a seek bar position into a number and sets it on an analog
 * value.
 */
package eu.ixmero.app.android.dialogs;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.util.DecimalUtils;

public final class SliderValueListener implements MaterialDialog.SingleButtonCallback {
    private final Double minValue;
    private final AppCompatSeekBar seekBar;
    private final Double step;
    private final AnalogDeviceValue callback;

    public SliderValueListener(Double minValue, AppCompatSeekBar slider, Double step, AnalogDeviceValue value) {
        this.minValue = minValue;
        this.seekBar = slider;
        this.step = step;
        this.callback = value;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The value is minValue plus progress times step, then passed through
        // DecimalUtils.roundToStep; e.g. minimum 10.0, step 0.5 and progress 7 give 13.5 before
        // rounding. minValue and step are unboxed here, so neither may be null.
        callback.setNumberValue(Double.valueOf(DecimalUtils.roundToStep(Double.valueOf(minValue + seekBar.getProgress()*step),step).doubleValue()));
    }
}
