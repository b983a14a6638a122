/*
 * Binds one preset entry to a view tap. Every click passes that same captured entry to the
 * layout's static activation method, so each shown entry needs its own listener.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Forwards the entry to the static AdvancedPresetsLayout.activatePreset. No owner instance is
 * needed.
 */
final class EntryClickListener implements View.OnClickListener {

    private final PresetEntry action;

    private EntryClickListener(PresetEntry action) {
        this.action = action;
    }

    public static View.OnClickListener createClickListener(PresetEntry action) {
        return new EntryClickListener(action);
    }

    @Override
    public void onClick(View view) {
        AdvancedPresetsLayout.activatePreset(action);
    }
}
