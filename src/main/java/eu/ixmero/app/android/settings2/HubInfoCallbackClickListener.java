/*
 * When a MaterialDialog button is pressed, this callback asks the owning HubItem to show the
 * stored hub info together with the stored Mapper callback. It ignores which dialog and action
 * fired it.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.generic.Mapper;
import eu.ixmero.hub.Hub;

final class HubInfoCallbackClickListener implements MaterialDialog.SingleButtonCallback {
    private final HubItem owner;
    private final Hub.Info info;
    private final Mapper callback;

    HubInfoCallbackClickListener(
            final HubItem owner,
            final Hub.Info info,
            final Mapper callback
    )
    {
        this.owner = owner;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction action) {
        // The dialog and action parameters are unused; only the values captured at construction
        // are passed on.
        owner.showInfo(info, callback);
    }
}
