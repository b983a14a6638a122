package eu.ixmero.app.android.views.widgets;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.widget.AdvancedPresetsWidget.PresetEntry;

/**
 * Hands the entry back to the owning layout's deletePreset, whichever dialog button fired, since
 * which is ignored.
 */
final class DialogActionCallback implements MaterialDialog.SingleButtonCallback {

    private final AdvancedPresetsLayout owner;
    private final PresetEntry action;

    DialogActionCallback(AdvancedPresetsLayout owner, PresetEntry action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        AdvancedPresetsLayout.deletePreset(owner, action);
    }
}
