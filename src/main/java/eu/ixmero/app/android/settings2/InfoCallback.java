package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.hub.Hub;

/**
 * Button callback that forwards the captured owner and info to ManualEntryItem.keepHub. The
 * clicked dialog and button are ignored.
 */
final class InfoCallback implements MaterialDialog.SingleButtonCallback {
    private final ManualEntryItem owner;
    private final Hub.Info info;

    InfoCallback(ManualEntryItem owner, Hub.Info info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        owner.keepHub(info);
    }
}
