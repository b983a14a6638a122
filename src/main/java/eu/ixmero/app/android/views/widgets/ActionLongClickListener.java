package eu.ixmero.app.android.views.widgets;

import android.view.View;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Delegates to the owner's showEditPresetDialog. A true result consumes the long press, so no ordinary
 * click follows it.
 */
final class ActionLongClickListener implements View.OnLongClickListener {

    private final AdvancedPresetsLayout owner;
    private final PresetEntry action;

    private ActionLongClickListener(AdvancedPresetsLayout owner, PresetEntry action) {
        this.owner = owner;
        this.action = action;
    }

    public static View.OnLongClickListener createLongClickListener(AdvancedPresetsLayout owner, PresetEntry action) {
        return new ActionLongClickListener(owner, action);
    }

    @Override
    public boolean onLongClick(View view) {
        return AdvancedPresetsLayout.showEditPresetDialog(owner, action);
    }
}
