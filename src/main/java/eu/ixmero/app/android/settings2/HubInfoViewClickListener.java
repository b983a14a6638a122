/*
 * When a dialog button is pressed, this callback asks the owning ManualEntryItem to show options
 * for the stored hub info. It passes the option map and view captured at construction, and it
 * ignores which dialog and action fired.
 */
package eu.ixmero.app.android.settings2;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.hub.Hub;

import java.util.Map;

final class HubInfoViewClickListener implements MaterialDialog.SingleButtonCallback {
    private final ManualEntryItem owner;
    private final Hub.Info info;
    /**
     * The Map is a raw type, so its key and value types are not checked here.
     */
    private final Map options;
    private final View view;

    HubInfoViewClickListener(
            final ManualEntryItem owner,
            final Hub.Info info,
            final Map options,
            final View view
    )
    {
        this.owner = owner;
        this.info = info;
        this.options = options;
        this.view = view;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction action) {
        owner.showOptions(info, options, view);
    }
}
