package eu.ixmero.app.android.views.widgets;

import android.view.View;

import java.util.TimerTask;

import eu.ixmero.app.android.support.UiThread;

/**
 * Timer task that ends thermostat editing. It leaves the timer thread and does its work on the UI
 * thread.
 */
final class AdvancedThermostatView$1 extends TimerTask {

    final AdvancedThermostatView widget;

    AdvancedThermostatView$1(AdvancedThermostatView widget) {
        this.widget = widget;
    }

    @Override
    public final void run() {
        AdvancedThermostatView$1 this0 = AdvancedThermostatView$1.this;
        UiThread.runOnUiThread(() -> {
            // Holding timerMutex and checking resetTask means nothing happens if resetTask was
            // cleared before this ran.
            synchronized (this0.widget.timerMutex) {
                if (this0.widget.resetTask != null) {
                    this0.widget.editControls.setVisibility(View.GONE);
                    this0.widget.confirmControls.setVisibility(View.GONE);
                    this0.widget.valueControls.setVisibility(View.VISIBLE);
                    this0.widget.labelView.setVisibility(View.VISIBLE);
                    this0.widget.resetTask = null;
                    // Cancelled tasks are dropped from the timer queue.
                    this0.widget.timer.purge();

                    // The pending value is reported only when a callback exists and the value
                    // changed.
                    if (!(this0.widget.valueCallback == null || !this0.widget.valueChanged)) {
                        this0.widget.valueCallback.onValueSet(this0.widget.pendingValue);
                    }

                    this0.widget.pendingValue = null;
                    // The changed flag is cleared so the same pending value is not reported twice.
                    this0.widget.valueChanged = false;
                }
            }
        });

    }

}
