/*
 * Passes the text typed into a dialog to the owning presets layout's static createPreset; the
 * dialog argument is unused.
 */
package eu.ixmero.app.android.views.widgets;

import com.afollestad.materialdialogs.MaterialDialog;

final class InputCallback implements MaterialDialog.InputCallback {

    private final AdvancedPresetsLayout owner;

    InputCallback(AdvancedPresetsLayout advancedPresetsLayout) {
        this.owner = advancedPresetsLayout;
    }

    @Override
    public final void onInput(MaterialDialog dialog, CharSequence input) {
        AdvancedPresetsLayout.createPreset(this.owner, input);
    }
}
