/*
 * OK-button callback that writes each slider's position back to its analog device. Node i is
 * paired with seekBars.get(i), so both lists must share the same order and length, as AnalogGui
 * builds them. Progress is turned back into a value with the same min and step the slider was set
 * up with.
 */
package eu.ixmero.app.android.dialogs;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.deviceinfo.AnalogDeviceInfo;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Callback after click event in system GUI.
 */
final class ProgressApplier implements MaterialDialog.SingleButtonCallback {

    private final List<Pair<String, AnalogDeviceValue>> nodes;
    private final boolean readOnly;
    private final List<AppCompatSeekBar> seekBars;

    ProgressApplier(final List<Pair<String, AnalogDeviceValue>> nodes, final boolean readOnly, final List<AppCompatSeekBar> seekBars) {
        this.nodes = nodes;
        this.readOnly = readOnly;
        this.seekBars = seekBars;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {
        // Starts at -1 so the increment at the top of the loop gives 0 for the first node, even on
        // iterations that continue early.
        int i = -1;
        for (final Pair<String, AnalogDeviceValue> node : nodes) {
            i++;

            final AnalogDeviceValue analog = node.second;
            final AnalogDeviceInfo info = analog.getAnalogDeviceInfo();

            // Per-item read-only flags are checked again here, so locked rows keep their device
            // value.
            if (!readOnly && !analog.isReadOnly()) {
                final BigDecimal min = analog.getMinLimit();
                final BigDecimal max = analog.getMaxLimit();

                // A node whose limits are now missing is skipped; the others are still written.
                if ((min == null) || (max == null)) {
                    continue;
                }

                // Determine step size
                final Double stepSize;
                if (info.getWritePrecision() == null) {
                    stepSize = 1.0D;
                } else {
                    stepSize = info.getWritePrecision().doubleValue();
                }

                // No clamping here; progress stays within the bar's 0..max range. Example: min 0,
                // step 0.5, progress 43 gives 21.5.
                final BigDecimal val = DecimalUtils.roundToStep(Double.valueOf(min.doubleValue() + seekBars.get(i).getProgress() * stepSize), stepSize);

                // A null result from roundToStep leaves the device unchanged.
                if (null != val) {
                    analog.setNumberValue(Double.valueOf(val.doubleValue()));
                }
            }
        }
    }

}
