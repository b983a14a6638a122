/*
 * Dialog button callback that deletes one named preset from the shared PresetBar map, then saves
 * and reloads the bar. A name that is no longer in the map only logs a warning.
 */
package eu.ixmero.app.android.buttons;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.managers.PresetBar;
import eu.ixmero.util.AppLog;

final class DeletePresetListener implements MaterialDialog.SingleButtonCallback {

    private final String presetName;

    DeletePresetListener(String presetName) {
        this.presetName = presetName;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The containsKey check keeps save and reload from running when nothing was removed, so a
        // stale dialog for a name that is already gone changes nothing.
        if (PresetBar.presets.containsKey(presetName)) {
            PresetBar.presets.remove(presetName);
            PresetBar.save();
            PresetBar.reload();
        } else {
            AppLog.warn("Cannot delete preset " + presetName);
        }
    }

}
