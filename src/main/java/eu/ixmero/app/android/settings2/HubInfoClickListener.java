/*
 * When a dialog button is pressed, this callback asks the owning HubItem to show the stored hub
 * info. It passes no callback and ignores the dialog and action.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.hub.Hub;

final class HubInfoClickListener implements MaterialDialog.SingleButtonCallback {
    private final HubItem owner;
    private final Hub.Info info;

    HubInfoClickListener(
            final HubItem owner,
            final Hub.Info info
    )
    {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction action) {
        owner.showInfo(info);
    }
}
