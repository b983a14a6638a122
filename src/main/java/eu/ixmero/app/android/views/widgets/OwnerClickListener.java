/*
 * Opens the new-preset dialog for the owning presets layout on any tap of the view it is attached
 * to; the tapped view itself is not used.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.View;

final class OwnerClickListener implements View.OnClickListener {

    private final AdvancedPresetsLayout owner;

    private OwnerClickListener(AdvancedPresetsLayout owner) {
        this.owner = owner;
    }

    public static View.OnClickListener createClickListener(AdvancedPresetsLayout owner) {
        return new OwnerClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        AdvancedPresetsLayout.showNewPresetDialog(owner);
    }
}
