/*
 * A seek bar listener that shows the value for the current progress as plain text: min plus
 * progress steps, clamped to [min, max] and rounded to the step. An optional plus sign and the
 * unit are added. All three bounds are unboxed, so none may be null.
 */
package eu.ixmero.app.android.dialogs;

import android.widget.SeekBar;
import android.widget.TextView;

import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.util.DecimalUtils;

/**
 * Updates the value label when the slider of an analog device moves.
 */
public final class AnalogValueListener implements SeekBar.OnSeekBarChangeListener {

    final Double min;
    final Double step;
    final Double max;

    final AnalogDeviceInfo deviceInfo;
    final String unit;
    final TextView valueView;

    public AnalogValueListener(final Double min, final Double step, final Double max, final AnalogDeviceInfo deviceInfo, final TextView valueView, final String unit) {
        this.min = min;
        this.step = step;
        this.max = max;
        this.valueView = valueView;
        this.deviceInfo = deviceInfo;
        this.unit = unit;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean isUser) {
        synchronized (seekBar) {
            // Example: min -5, step 0.5, progress 3 gives -3.5, shown without a plus sign because
            // it is negative; clamping keeps a bar maximum past max from showing more than max.
            final double value = DecimalUtils.clamp(Double.valueOf((min + progress * step)), min, max).doubleValue();

            final String sign;
            if (deviceInfo.isShowPlusSign() && (value >= 0)) {
                sign = "+";
            } else {
                sign = "";
            }

            valueView.setText(sign + DecimalUtils.roundToStep(Double.valueOf(value), step).toPlainString() + unit);
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

    }

}
