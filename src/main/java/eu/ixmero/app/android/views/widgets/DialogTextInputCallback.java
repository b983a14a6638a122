/*
 * Forwards the text entered in a MaterialDialog input box to AdvancedPresetsLayout.renamePreset,
 * together with the layout and preset entry captured at construction, so that the dialog renames
 * exactly that preset.
 */
package eu.ixmero.app.android.views.widgets;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.widget.AdvancedPresetsWidget;

final class DialogTextInputCallback implements MaterialDialog.InputCallback
{
    private final AdvancedPresetsLayout owner;
    private final AdvancedPresetsWidget.PresetEntry selectedItem;

    DialogTextInputCallback(AdvancedPresetsLayout owner, AdvancedPresetsWidget.PresetEntry item)
    {
        this.owner = owner;
        this.selectedItem = item;
    }

    @Override
    public void onInput(MaterialDialog dialog, CharSequence input)
    {
        AdvancedPresetsLayout.renamePreset(owner, selectedItem, input);
    }
}
