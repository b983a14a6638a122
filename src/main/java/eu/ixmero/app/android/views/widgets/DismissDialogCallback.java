/*
 * Lets a MaterialDialog button apply a preset entry. The entry is captured once at construction,
 * and the dialog and button arguments are never read.
 */
package eu.ixmero.app.android.views.widgets;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Applies the entry through AdvancedPresetsLayout.applyPreset, whichever dialog button was
 * pressed.
 */
final class DismissDialogCallback implements MaterialDialog.SingleButtonCallback {

    private final PresetEntry action;

    DismissDialogCallback(PresetEntry action) {
        this.action = action;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        AdvancedPresetsLayout.applyPreset(action);
    }
}
