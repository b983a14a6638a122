/*
 * Seek bar listener that shows the value for the current progress behind the row name, with the
 * value in bold. The value is min plus progress steps, clamped to [min, max] and rounded to the
 * step, with an optional plus sign and the unit. AnalogGui attaches it to editable rows, using the
 * same min and step it used to set the bar's maximum and progress.
 */
package eu.ixmero.app.android.dialogs;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;

/**
 * Updates the titled value label when the slider of an analog device moves.
 */
final class TitledProgressListener implements SeekBar.OnSeekBarChangeListener {

    final BigDecimal min;
    final Double step;
    final BigDecimal max;

    final AnalogDeviceInfo deviceInfo;
    final String unit;
    final String name;
    final TextView valueView;

    TitledProgressListener(final BigDecimal min, final Double step, final BigDecimal max, final AnalogDeviceInfo deviceInfo, final TextView valueView, final String name, final String unit) {
        this.min = min;
        this.step = step;
        this.max = max;
        this.valueView = valueView;
        this.deviceInfo = deviceInfo;
        this.name = name;
        this.unit = unit;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean isUser) {
        synchronized (seekBar) {
            // Example: min 10, step 2, progress 4 gives 18; clamping to max covers a bar maximum
            // rounded past the upper limit.
            final double value = DecimalUtils.clamp(Double.valueOf((min.doubleValue() + progress * step)), min, max).doubleValue();

            final String sign;
            if (deviceInfo.isShowPlusSign() && value >= 0) {
                sign = "+";
            } else {
                sign = "";
            }

            // The text goes through Html.fromHtml so the bold tags are rendered, and the name and
            // unit are parsed as HTML too.
            valueView.setText(Html.fromHtml(name + ": <b>" + sign + DecimalUtils.roundToStep(Double.valueOf(value), step).toPlainString() + unit + "</b>"));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {

    }

}
