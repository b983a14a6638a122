/*
 * Captures one preset entry and calls its apply method only when the returned Runnable is run, not
 * at creation time.
 */
package eu.ixmero.app.android.views.widgets;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

final class DeferredActionApplier implements Runnable {

    private final PresetEntry action;

    private DeferredActionApplier(PresetEntry action) {
        this.action = action;
    }

    public static Runnable createApplier(PresetEntry action) {
        return new DeferredActionApplier(action);
    }

    @Override
    public void run() {
        action.apply();
    }
}
