/*
 * Click listener made only through create. The captured context and control are final and the
 * clicked view is ignored, so the dialog opens the same way from any view the listener is attached
 * to.
 */
package eu.ixmero.app.android.views.widgets;

import android.content.Context;
import android.view.View;

import eu.ixmero.device.advanced.AdvancedThermostatControl;

/**
 * Click handler with no widget reference. It passes only the context and the thermostat control to
 * AdvancedThermostatView.openControlDialog.
 */
final class ThermostatContextClickListener implements View.OnClickListener {
    private final Context context;
    private final AdvancedThermostatControl listener;

    private ThermostatContextClickListener(Context context, AdvancedThermostatControl listener) {
        this.context = context;
        this.listener = listener;
    }

    public static View.OnClickListener create(Context context, AdvancedThermostatControl listener) {
        return new ThermostatContextClickListener(context, listener);
    }

    @Override
    public final void onClick(View view) {
        // Static call, so no AdvancedThermostatView instance is needed to open the dialog.
        AdvancedThermostatView.openControlDialog(this.context, this.listener);
    }

}
