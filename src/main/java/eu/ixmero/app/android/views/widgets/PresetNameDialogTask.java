package eu.ixmero.app.android.views.widgets;

import eu.ixmero.device.advanced.AdvancedThermostatControl;

/**
 * Wraps StateButtonLayout.updateButtonColors for one thermostat control as a Runnable, so the call can
 * be posted elsewhere.
 */
final class PresetNameDialogTask implements Runnable {
    private final StateButtonLayout owner;
    private final AdvancedThermostatControl listener;

    private PresetNameDialogTask(StateButtonLayout owner, AdvancedThermostatControl listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public static Runnable create(StateButtonLayout owner, AdvancedThermostatControl listener) {
        return new PresetNameDialogTask(owner, listener);
    }

    @Override
    public final void run() {
        StateButtonLayout.updateButtonColors(this.owner, this.listener);
    }
}
