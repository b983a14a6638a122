package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Captures a title, label and entry at creation, so a later click opens the owner's target choice
 * with exactly those values.
 */
final class TargetedClickListener implements View.OnClickListener {

    private final AdvancedPresetsLayout owner;
    private final String title;
    private final String label;
    private final PresetEntry action;

    private TargetedClickListener(AdvancedPresetsLayout owner, String title, String label, PresetEntry action) {
        this.owner = owner;
        this.title = title;
        this.label = label;
        this.action = action;
    }

    public static View.OnClickListener createClickListener(AdvancedPresetsLayout owner, String title, String label, PresetEntry action) {
        return new TargetedClickListener(owner, title, label, action);
    }

    @Override
    public void onClick(View view) {
        AdvancedPresetsLayout.showConfirmDialog(owner, title, label, action);
    }
}
