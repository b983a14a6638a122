/*
 * Wraps one preset entry in a Runnable, so the entry's apply call happens when the Runnable is
 * executed rather than when it is created.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

final class ActionApplier implements Runnable {

    private final PresetEntry action;

    private ActionApplier(PresetEntry action) {
        this.action = action;
    }

    public static Runnable createApplier(PresetEntry action) {
        return new ActionApplier(action);
    }

    @Override
    public void run() {
        action.apply();
    }
}
