package eu.ixmero.app.android.views.widgets;

import eu.ixmero.app.android.buttons.DeviceButton;
import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Wraps a call to AdvancedPresetsLayout.applyUserPresetState with one entry and button, so it can be queued
 * to run later instead of inline.
 */
final class ButtonActionRunnable implements Runnable {

    private final PresetEntry action;
    private final DeviceButton button;

    private ButtonActionRunnable(PresetEntry action, DeviceButton button) {
        this.action = action;
        this.button = button;
    }

    public static Runnable createApplier(PresetEntry action, DeviceButton button) {
        return new ButtonActionRunnable(action, button);
    }

    @Override
    public void run() {
        AdvancedPresetsLayout.applyUserPresetState(action, button);
    }
}
