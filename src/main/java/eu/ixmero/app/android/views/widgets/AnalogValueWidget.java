/*
 * Builds a value label above a row holding a - button, a slider that takes the remaining width,
 * and a + button. The slider works in whole steps: progress counts steps above the minimum limit,
 * toValue turns progress back into a value, and update sets the slider's maximum and progress from
 * the device. The constructor registers a listener that reruns update on the UI thread, then calls
 * update once. The tracking flag, true while a finger drags the slider, stops update from moving
 * the slider under the user. write shows the value at once and then sends it to the device.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.app.android.views.ThumbTouchSeekBar;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Inline control of a switchable analog value on a group page: its name and value, a slider
 * between the value's limits with - and + buttons; a released slider or a button press writes the
 * value. Follows the value while the page is resumed.
 */
public final class AnalogValueWidget extends LinearLayout implements ListenerHost {

    private final Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();
    private final AnalogDeviceValue device;
    private final TextView valueView;
    private final ThumbTouchSeekBar seekBar;
    private final Button decrementButton;
    private final Button incrementButton;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean tracking;

    public AnalogValueWidget(final Context context, final AnalogDeviceValue device) {
        super(context);
        this.device = device;
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.valueView = new TextView(context);
        this.valueView.setGravity(Gravity.CENTER);
        this.valueView.setTextSize(ThemeManager.getBaseTextSize());
        ThemeManager.applyTextColor(this.valueView);
        this.addView(this.valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        this.decrementButton = createStepButton(context, "-");
        this.incrementButton = createStepButton(context, "+");
        this.seekBar = new ThumbTouchSeekBar(context);
        this.seekBar.setColor(ThemeManager.getDialogItemColor());
        row.addView(this.decrementButton);
        // Weight 1.0 gives the slider all width left over after the two buttons.
        row.addView(this.seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        row.addView(this.incrementButton);
        this.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.decrementButton.setOnClickListener(v -> this.step(-1));
        this.incrementButton.setOnClickListener(v -> this.step(1));
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
                // Only user drags change the label here. update shows the value itself after its
                // own setProgress calls.
                if (fromUser) {
                    AnalogValueWidget.this.showValue(AnalogValueWidget.this.toValue(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar bar) {
                AnalogValueWidget.this.tracking = true;
            }

            @Override
            public void onStopTrackingTouch(final SeekBar bar) {
                AnalogValueWidget.this.tracking = false;
                // The value is written once, on release, not on every progress change during a
                // drag.
                AnalogValueWidget.this.write(AnalogValueWidget.this.toValue(bar.getProgress()));
            }
        });

        this.listeners.add(new Pair<>(device, (Refreshable) () -> UiThread.runOnUiThread(this::update)));
        this.update();
    }

    private static Button createStepButton(final Context context, final String text) {
        final Button button = new Button(context);
        button.setText(text);
        button.setTextSize(ThemeManager.getBaseTextSize());
        // Both minimum widths are cleared so the button can shrink to the width of its
        // one-character label.
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        ThemeManager.applyBackgroundDrawable(button);
        return button;
    }

    private double getStep() {
        final Double step = this.device.getAnalogDeviceInfo().getWritePrecision();
        // Without a write precision the step is 1.0.
        return step == null ? 1.0D : step;
    }

    private BigDecimal toValue(final int progress) {
        // For example, min 10, step 0.5 and progress 3 give 10 + 1.5 = 11.5, then rounded to the
        // step.
        return DecimalUtils.roundToStep(this.device.getMinLimit().doubleValue() + progress * this.getStep(), this.getStep());
    }

    private void step(final int steps) {
        // With either limit unknown the buttons do nothing, because toValue needs the minimum.
        if (this.device.getMinLimit() == null || this.device.getMaxLimit() == null) {
            return;
        }
        // Progress is clamped to [0, max]. At progress 0, the - button stays at 0 but still writes
        // that value.
        final int progress = Math.max(0, Math.min(this.seekBar.getMax(), this.seekBar.getProgress() + steps));
        this.seekBar.setProgress(progress);
        this.write(this.toValue(progress));
    }

    private void write(final BigDecimal value) {
        this.showValue(value);
        this.device.setNumberValue(value);
    }

    private void showValue(final BigDecimal value) {
        final String unit = this.device.getUnit() == null ? "" : this.device.getUnit();
        // The plus sign applies to zero as well, giving "+0".
        final boolean plus = this.device.getAnalogDeviceInfo().isShowPlusSign() && value.signum() >= 0;
        // The unit follows the number directly, for example "Temp: +21.5°C".
        this.valueView.setText(this.device.getDisplayName() + ": " + (plus ? "+" : "") + value.toPlainString() + unit);
    }

    /**
     * Shows the device's current value; the slider and buttons work only when the limits and the
     * value are known and the value is writable.
     */
    private void update() {
        final BigDecimal min = this.device.getMinLimit();
        final BigDecimal max = this.device.getMaxLimit();
        // The value counts as known only when a bound value exists, reports known, and holds a
        // non-null value.
        final boolean known = this.device.getBoundValue() != null && this.device.getBoundValue().isKnown()
                && this.device.getBoundValue().getValue() != null;
        // Equal or inverted limits would give an empty or negative slider range, so they fall back
        // to text only.
        final boolean usable = known && min != null && max != null && min.compareTo(max) < 0;
        if (!usable) {
            this.valueView.setText(this.device.getDisplayName() + ": " + this.device.getFormattedState());
        } else if (!this.tracking) {
            // The value is clamped into the limits, then rounded to the step.
            final BigDecimal value = DecimalUtils.roundToStep(DecimalUtils.clamp(this.device.getBoundValue().getValue(), min, max), this.getStep());
            // For example, min 0, max 10 and step 0.5 give a maximum of 20. A rounded value of 3.0
            // gives progress 6.
            this.seekBar.setMax((int) Math.round((max.doubleValue() - min.doubleValue()) / this.getStep()));
            this.seekBar.setProgress((int) Math.round((value.doubleValue() - min.doubleValue()) / this.getStep()));
            this.showValue(value);
        }
        // A read-only device still shows its value, but its controls are disabled.
        final boolean enabled = usable && !this.device.isReadOnly();
        this.seekBar.setEnabled(enabled);
        this.decrementButton.setEnabled(enabled);
        this.incrementButton.setEnabled(enabled);
    }

    @Override
    public final void onItemsChanged(final Collection<BaseDevice<?>> collection) {
        ListenerNotifier.notifyCollectionChanged(this, collection);
    }

    @Override
    public final void addListener(final StateUpdateRegistrator registrator, final Refreshable refreshable) {
        this.listeners.add(new Pair<>(registrator, refreshable));
    }

    @Override
    public final Collection<Pair<StateUpdateRegistrator, Refreshable>> getListeners() {
        return this.listeners;
    }

    @Override
    public final void onResume() {
        ListenerNotifier.notifyChanged(this);
    }

    @Override
    public final void onPause() {
        ListenerNotifier.notifyChangedQuietly(this);
    }
}
