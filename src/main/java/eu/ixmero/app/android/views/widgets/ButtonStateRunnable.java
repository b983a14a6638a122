package eu.ixmero.app.android.views.widgets;

import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Wraps a call to AdvancedPresetsLayout.applyPresetState with the entry and button captured at creation,
 * for later execution.
 */
final class ButtonStateRunnable implements Runnable {

    private final PresetEntry action;
    private final DeviceButton button;

    private ButtonStateRunnable(PresetEntry action, DeviceButton button) {
        this.action = action;
        this.button = button;
    }

    public static Runnable createStateApplier(PresetEntry action, DeviceButton button) {
        return new ButtonStateRunnable(action, button);
    }

    @Override
    public void run() {
        AdvancedPresetsLayout.applyPresetState(action, button);
    }
}
