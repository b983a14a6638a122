/*
 * Dialog button callback that opens the PresetBar preset picker for the stored name. The item list
 * is collected from the global session manager when the button is clicked, not when the listener
 * is built.
 */
package eu.ixmero.app.android.buttons;

import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.managers.PresetBar;
import eu.ixmero.context.GlobalContext;

final class SaveNameListener implements MaterialDialog.SingleButtonCallback {

    private final Context context;
    private final String name;

    SaveNameListener(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        PresetBar.showPresetPicker(
                context,
                PresetBar.collectItems("", GlobalContext.sessionManager),
                name
        );
    }

}
