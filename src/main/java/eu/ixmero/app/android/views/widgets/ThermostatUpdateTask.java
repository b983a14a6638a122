/*
 * Deferred call to updateControls, made through create so that all five values are fixed when the
 * task is built. Each run repeats the same update with the same buttons, control and info. Being a
 * Runnable, it can be posted for later execution, for example to the UI thread.
 */
package eu.ixmero.app.android.views.widgets;

import android.widget.Button;

import eu.ixmero.device.advanced.AdvancedThermostatControl;
import eu.ixmero.info.deviceinfo.AdvancedThermostatDeviceInfo;

/**
 * Runnable that holds the widget, control, heat and cool buttons and device info captured at
 * creation. When run, it passes them to AdvancedThermostatView.updateControls.
 */
final class ThermostatUpdateTask implements Runnable {

    private final AdvancedThermostatView thermostatWidget;
    private final AdvancedThermostatControl listener;
    private final Button heatButton;
    private final Button coolButton;
    private final AdvancedThermostatDeviceInfo deviceInfo;

    private ThermostatUpdateTask(AdvancedThermostatView thermostatWidget, AdvancedThermostatControl listener, Button heatButton, Button coolButton, AdvancedThermostatDeviceInfo deviceInfo) {
        this.thermostatWidget = thermostatWidget;
        this.listener = listener;
        this.heatButton = heatButton;
        this.coolButton = coolButton;
        this.deviceInfo = deviceInfo;
    }

    public static Runnable create(AdvancedThermostatView thermostatWidget, AdvancedThermostatControl listener, Button heatButton, Button coolButton, AdvancedThermostatDeviceInfo deviceInfo) {
        return new ThermostatUpdateTask(thermostatWidget, listener, heatButton, coolButton, deviceInfo);
    }

    @Override
    public final void run() {
        // The device info passed is the one captured at creation, so a task already built does not
        // see a later info object.
        this.thermostatWidget.updateControls(this.listener, this.heatButton, this.coolButton, this.deviceInfo);
    }

}
