/*
 * Builds a thermostat widget that switches between an idle view (label plus a - / + row) and an
 * edit view (value text, disabled slider, and - / OK / + row). The first press handled by step
 * captures the selected analog target, sizes the slider from its limits and write precision, and
 * swaps the views. Each later press moves the slider and replaces the EditResetTask scheduled on
 * the shared timer. timerMutex guards resetTask and the pending edit across step, finishEdit and
 * the reset posted from the timer thread; that reset restores the idle view and passes a changed
 * value to valueCallback. Device updates arrive through the listener set.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogGui;
import eu.ixmero.app.android.dialogs.StatesGui;
import eu.ixmero.app.android.managers.ThemeManager;
import eu.ixmero.app.android.support.DisplayUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.app.android.views.ListenerHost;
import eu.ixmero.app.android.views.ListenerNotifier;
import eu.ixmero.app.android.views.ThumbTouchSeekBar;
import eu.ixmero.device.AbstractDevice;
import eu.ixmero.device.Refreshable;
import eu.ixmero.device.StateUpdateRegistrator;
import eu.ixmero.device.advanced.AdvancedThermostatControl;
import eu.ixmero.device2.AnalogDeviceValue;
import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Pair;
import eu.ixmero.info.deviceinfo.AdvancedThermostatDeviceInfo;
import eu.ixmero.info.deviceinfo.AdvancedThermostatStateInfo;
import eu.ixmero.util.DecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Thermostat widget of an advanced thermostat control (GUI types other than THERMOSTAT_DEFAULT): a
 * label with the display device's value (or the current state's name), and - / + buttons in the
 * minus and plus colours that edit the set point of the current state's target. While editing, a
 * slider shows the pending value; a few seconds after the last press, or on OK, the pending value
 * is written (EditResetTask). A tap on the label opens the multi-analog dialog of the
 * targets, or the state choice when the state may be changed.
 */
public final class AdvancedThermostatView extends LinearLayout implements ListenerHost {

    /** Receives the value set by an edit. */
    interface ValueCallback {
        void onValueSet(BigDecimal value);
    }

    /**
     * Milliseconds without a press after which an edit ends by itself; every step restarts this
     * wait.
     */
    private static final long EDIT_TIMEOUT = 5000L;

    /**
     * Lock shared by step, finishEdit and EditResetTask; resetTask, pendingValue and valueChanged
     * are reached from both the timer thread and the UI thread.
     */
    final Object timerMutex = new Object();
    /**
     * A daemon timer, so a pending edit does not keep the process alive; one timer thread serves
     * every edit of this widget.
     */
    final Timer timer = new Timer("thermostat-edit", true);
    /**
     * step treats null as no edit open and sets it on each press; EditResetTask clears it when the
     * edit ends.
     */
    TimerTask resetTask;
    final LinearLayout editControls;
    final LinearLayout confirmControls;
    final LinearLayout valueControls;
    final TextView labelView;
    /**
     * Writes the edited value to the target captured at the first press of the edit; it does
     * nothing if no target was ever captured.
     */
    final ValueCallback valueCallback;
    boolean valueChanged;
    /**
     * Null between edits, so the first press of any edit always counts as a change.
     */
    BigDecimal pendingValue;

    /**
     * Pairs of registrator and refreshable; the copy-on-write set can be iterated while entries
     * are added.
     */
    private final Set<Pair<StateUpdateRegistrator, Refreshable>> listeners = new CopyOnWriteArraySet<>();
    private final TextView editValueView;
    /**
     * Captured by the first press of an edit; later presses in the same edit reuse it, even if the
     * control's selected target changes meanwhile.
     */
    private AnalogDeviceValue editTarget;

    public AdvancedThermostatView(final Context context, final AdvancedThermostatControl control) {
        super(context);
        final AdvancedThermostatDeviceInfo info = control.getAdvancedInfo();
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.labelView = new TextView(context);
        this.labelView.setGravity(Gravity.CENTER);
        // widgetTextSize is used as is when set; otherwise the label gets twice the theme's base
        // text size.
        this.labelView.setTextSize(info.widgetTextSize != null ? info.widgetTextSize.floatValue() : ThemeManager.getBaseTextSize() * 2);
        if (info.isWidgetTextBold()) {
            this.labelView.setTypeface(this.labelView.getTypeface(), Typeface.BOLD);
        }
        ThemeManager.applyTextColor(this.labelView);
        this.labelView.setOnClickListener(ThermostatContextClickListener.create(context, control));
        this.addView(this.labelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final AppCompatSeekBar seekBar = new ThumbTouchSeekBar(context);
        // The slider only shows the pending position; it is disabled so it cannot be dragged, and
        // only the buttons move it.
        seekBar.setEnabled(false);
        this.editControls = new LinearLayout(context);
        this.editControls.setOrientation(VERTICAL);
        this.editValueView = new TextView(context);
        this.editValueView.setGravity(Gravity.CENTER);
        // getTextSize returns pixels, so dividing by scaledDensity turns it back into sp and the
        // edit value matches the label's size.
        this.editValueView.setTextSize(this.labelView.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
        ThemeManager.applyTextColor(this.editValueView);
        this.editControls.addView(this.editValueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.editControls.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The edit area stays hidden until the first press of an edit.
        this.editControls.setVisibility(View.GONE);
        this.addView(this.editControls, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Idle row, visible while no edit is open; the same listener types are used again on the
        // edit row, so either row drives the same slider.
        final Button coolButton = createButton(context, "-", info.getWidgetMinusColor());
        final Button heatButton = createButton(context, "+", info.getWidgetPlusColor());
        coolButton.setOnClickListener(SeekBarAdjustClickListener.create(this, seekBar, control, context));
        heatButton.setOnClickListener(SeekBarStepClickListener.create(this, seekBar, control, context));
        this.valueControls = new LinearLayout(context);
        this.valueControls.setGravity(Gravity.CENTER);
        this.valueControls.addView(coolButton);
        this.valueControls.addView(heatButton);
        this.addView(this.valueControls, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Button editCoolButton = createButton(context, "-", info.getWidgetMinusColor());
        final Button editHeatButton = createButton(context, "+", info.getWidgetPlusColor());
        // A null colour makes createButton fall back to the theme's background drawable.
        final Button okButton = createButton(context, context.getString(R.string.ok), null);
        editCoolButton.setOnClickListener(SeekBarAdjustClickListener.create(this, seekBar, control, context));
        editHeatButton.setOnClickListener(SeekBarStepClickListener.create(this, seekBar, control, context));
        // OK ends the edit at once instead of waiting for the timeout.
        okButton.setOnClickListener(v -> this.finishEdit());
        this.confirmControls = new LinearLayout(context);
        this.confirmControls.setGravity(Gravity.CENTER);
        this.confirmControls.addView(editCoolButton);
        this.confirmControls.addView(okButton);
        this.confirmControls.addView(editHeatButton);
        this.confirmControls.setVisibility(View.GONE);
        this.addView(this.confirmControls, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.valueCallback = value -> {
            if (this.editTarget != null) {
                this.editTarget.setNumberValue(value);
            }
        };
        // The update task is posted to the UI thread because it touches the views; the idle
        // buttons are passed so their enabled state can follow the device.
        this.listeners.add(new Pair<>(control, (Refreshable) () -> UiThread.runOnUiThread(
                ThermostatUpdateTask.create(this, control, heatButton, coolButton, info))));
        // Sets the label and the buttons' enabled state once, before any update arrives.
        this.updateControls(control, heatButton, coolButton, info);
    }

    private static Button createButton(final Context context, final String text, final String color) {
        final Button button = new Button(context);
        button.setText(text);
        button.setTextSize(ThemeManager.getBaseTextSize());
        if (color != null) {
            ThemeManager.applyDefaultBackgroundColor(button, DisplayUtils.parseHexColor(color));
        } else {
            ThemeManager.applyBackgroundDrawable(button);
        }
        return button;
    }

    /**
     * Opens the multi-analog dialog of the targets shown there, or, when the state may be changed,
     * the state choice.
     */
    static void openControlDialog(final Context context, final AdvancedThermostatControl control) {
        final AdvancedThermostatDeviceInfo info = control.getAdvancedInfo();
        // Only an explicit TRUE opens the multi-analog dialog; null counts as off.
        if (Boolean.TRUE.equals(info.showMultianalog)) {
            final List<Pair<String, AnalogDeviceValue>> nodes = new ArrayList<>();
            for (int i = 0; i < control.size(); i++) {
                final AbstractDevice target = control.getTarget(i);
                final AdvancedThermostatStateInfo state = info.getState(i);
                // Non-analog targets are skipped; a state whose flag is null is still shown, and
                // only an explicit FALSE hides it.
                if (target instanceof AnalogDeviceValue && !Boolean.FALSE.equals(state.showInMultianalog)) {
                    nodes.add(new Pair<>(control.getTargetLabel(i), (AnalogDeviceValue) target));
                }
            }
            // The override title wins; otherwise the control's display name is used.
            final String title = info.multianalogTitleOverride != null ? info.multianalogTitleOverride : control.getDisplayName();
            AnalogGui.showAnalogs(context, title, control.isReadOnly(), true, nodes);
        } else if (Boolean.TRUE.equals(info.changeableState)) {
            StatesGui.showStates(context, control.getInfo().getUid());
        }
    }

    /** The - button: one step down. */
    void stepDown(final AppCompatSeekBar seekBar, final AdvancedThermostatControl control, final Context context) {
        this.step(seekBar, control, context, -1);
    }

    /** The + button: one step up. */
    void stepUp(final AppCompatSeekBar seekBar, final AdvancedThermostatControl control, final Context context) {
        this.step(seekBar, control, context, 1);
    }

    /**
     * Starts or continues an edit of the current state's set point: moves the slider one step,
     * keeps the result as the pending value and restarts the edit timeout.
     */
    private void step(final AppCompatSeekBar seekBar, final AdvancedThermostatControl control, final Context context, final int steps) {
        // The whole press runs under the lock, so a reset arriving from the timer cannot see a
        // half-started edit.
        synchronized (this.timerMutex) {
            // No edit is open: the target is checked and captured, and the view switches to edit
            // mode.
            if (this.resetTask == null) {
                final BaseDevice<?> target = control.getSelectedTarget();
                if (!(target instanceof AnalogDeviceValue)) {
                    ToastUtils.showToastFromContext(context, R.string.no_controls_for_this_item);
                    return;
                }
                final AnalogDeviceValue analog = (AnalogDeviceValue) target;
                if (analog.isReadOnly()) {
                    ToastUtils.showToastFromContext(context, R.string.read_only);
                    return;
                }
                final BigDecimal min = analog.getMinLimit();
                final BigDecimal max = analog.getMaxLimit();
                // The edit is refused when a limit is missing, when the range is empty (min not
                // below max), or when the current value is unknown, since the slider's range and
                // start both come from these.
                if (min == null || max == null || min.compareTo(max) >= 0
                        || analog.getBoundValue() == null || !analog.getBoundValue().isKnown() || analog.getBoundValue().getValue() == null) {
                    ToastUtils.showToastFromContext(context, R.string.unavailable_current_state);
                    return;
                }
                this.editTarget = analog;
                final double stepSize = getStep(analog);
                // Slider positions count steps across the range: min 5, max 30, step 0.5 give a
                // max of 50.
                seekBar.setMax((int) Math.round((max.doubleValue() - min.doubleValue()) / stepSize));
                // The current value is clamped into the range and rounded to the step before it is
                // mapped to a position, so a value outside the limits starts at an end of the
                // slider.
                final BigDecimal value = DecimalUtils.roundToStep(DecimalUtils.clamp(analog.getBoundValue().getValue(), min, max), stepSize);
                // With min 5 and step 0.5, a value of 21.5 starts the slider at (21.5 - 5) / 0.5 =
                // 33.
                seekBar.setProgress((int) Math.round((value.doubleValue() - min.doubleValue()) / stepSize));
                this.editControls.setVisibility(View.VISIBLE);
                this.confirmControls.setVisibility(View.VISIBLE);
                this.valueControls.setVisibility(View.GONE);
                this.labelView.setVisibility(View.GONE);
            } else {
                // A press during an open edit cancels the pending timeout; a fresh one is
                // scheduled below.
                this.resetTask.cancel();
            }
            final double stepSize = getStep(this.editTarget);
            // The position is clamped to 0..max, so a press at either end leaves the slider where
            // it is.
            seekBar.setProgress(Math.max(0, Math.min(seekBar.getMax(), seekBar.getProgress() + steps)));
            // The position is turned back into a value: position 34 with min 5 and step 0.5 gives
            // 5 + 17 = 22.0, then rounded to the step.
            final BigDecimal value = DecimalUtils.roundToStep(this.editTarget.getMinLimit().doubleValue() + seekBar.getProgress() * stepSize, stepSize);
            // Once true, the flag stays true until the edit ends; BigDecimal.equals also compares
            // scale, so 22.0 and 22.00 count as different.
            this.valueChanged = this.valueChanged || !value.equals(this.pendingValue);
            this.pendingValue = value;
            // A null unit is shown as no suffix.
            final String unit = this.editTarget.getUnit() == null ? "" : this.editTarget.getUnit();
            this.editValueView.setText(value.toPlainString() + unit);
            // A new task is made for each press because a TimerTask that has been scheduled cannot
            // be scheduled again.
            this.resetTask = new EditResetTask(this);
            this.timer.schedule(this.resetTask, EDIT_TIMEOUT);
        }
    }

    private static double getStep(final AnalogDeviceValue analog) {
        final Double step = analog.getAnalogDeviceInfo().getWritePrecision();
        // The target's write precision is the step size; without one, the step is 1.
        return step == null ? 1.0D : step;
    }

    /** OK: ends the edit now, as the timeout would. */
    private void finishEdit() {
        final TimerTask task;
        // The task is cancelled under the lock so the timer cannot also fire it; resetTask stays
        // set, so the reset still does its work when run below.
        synchronized (this.timerMutex) {
            task = this.resetTask;
            if (task != null) {
                task.cancel();
            }
        }
        if (task != null) {
            // Runs the same reset as the timeout, outside the lock; with no edit open, OK does
            // nothing.
            task.run();
        }
    }

    /**
     * Shows the display device's value, or the current state's name, and lets the buttons edit
     * only a writable analog target.
     */
    void updateControls(final AdvancedThermostatControl control, final Button heatButton, final Button coolButton, final AdvancedThermostatDeviceInfo info) {
        String text;
        // Index of the current state among the targets; -1 when the value field is unknown or
        // holds null.
        final int state = control.getValueField().isKnown() && control.getValueField().getValue() != null
                ? info.indexOfState(control.getCurrentState()) : -1;
        if (Boolean.TRUE.equals(info.showNameInsteadOfValue) || control.displayDevice == null) {
            // Without a valid state index, for example -1, the label falls back to the control's
            // formatted state.
            text = state >= 0 && state < control.size() ? control.getTargetLabel(state) : control.getFormattedState();
        } else {
            text = control.displayDevice.getFormattedState();
        }
        // A null text becomes empty, which also keeps toUpperCase from failing.
        if (text == null) {
            text = "";
        }
        this.labelView.setText(Boolean.TRUE.equals(info.widgetCapitalizeText) ? text.toUpperCase() : text);
        final BaseDevice<?> target = control.getSelectedTarget();
        // Editing needs a writable analog target on a writable control; otherwise the idle buttons
        // are disabled and drawn at 30% opacity.
        final boolean editable = target instanceof AnalogDeviceValue && !target.isReadOnly() && !control.isReadOnly();
        heatButton.setEnabled(editable);
        coolButton.setEnabled(editable);
        heatButton.setAlpha(editable ? 1.0F : 0.3F);
        coolButton.setAlpha(editable ? 1.0F : 0.3F);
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

    /**
     * Timer task that ends thermostat editing. It leaves the timer thread and does its work on the UI
     * thread.
     */
    private static final class EditResetTask extends TimerTask {

        /**
         * Widget whose edit this task ends; the task reads and clears its edit state.
         */
        final AdvancedThermostatView widget;

        EditResetTask(AdvancedThermostatView widget) {
            this.widget = widget;
        }

        @Override
        public final void run() {
            // The Timer runs this on its own thread, while the views may only be changed on the UI
            // thread.
            UiThread.runOnUiThread(() -> {
                // Holding timerMutex and checking resetTask means nothing happens if resetTask was
                // cleared before this ran.
                synchronized (widget.timerMutex) {
                    if (widget.resetTask != null) {
                        // Switches back to the idle layout: the edit area and edit row are hidden,
                        // and the label and idle buttons shown again.
                        widget.editControls.setVisibility(View.GONE);
                        widget.confirmControls.setVisibility(View.GONE);
                        widget.valueControls.setVisibility(View.VISIBLE);
                        widget.labelView.setVisibility(View.VISIBLE);
                        widget.resetTask = null;
                        // Cancelled tasks are dropped from the timer queue.
                        widget.timer.purge();

                        // The pending value is reported only when a callback exists and the value
                        // changed.
                        if (!(widget.valueCallback == null || !widget.valueChanged)) {
                            widget.valueCallback.onValueSet(widget.pendingValue);
                        }

                        // The pending value is dropped so the next edit starts from null.
                        widget.pendingValue = null;
                        // The changed flag is cleared so the same pending value is not reported twice.
                        widget.valueChanged = false;
                    }
                }
            });

        }

    }
}
