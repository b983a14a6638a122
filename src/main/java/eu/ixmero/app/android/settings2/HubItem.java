/*
 * Shows one listed hub as a settings row, with the hub's name as title and its address as summary.
 * A click opens a dialog whose button listeners get this item and the hub. The two showInfo
 * overloads are the two outcomes: opening the page's network setup, or handing the hub's name to a
 * mapper and leaving the list.
 */
package eu.ixmero.app.android.settings2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.generic.Mapper;
import eu.ixmero.hub.Hub;

import java.util.HashMap;

/**
 * One hub of the hub list. A click asks whether to open the hub's network setup or, when the
 * launcher waits for a hub id, to hand the hub back to it.
 */
final class HubItem extends SettingsItem {
    private final HubListFragment page;
    private final Hub.Info info;

    HubItem(Context context, HubListFragment page, Hub.Info info) {
        super(context);
        this.page = page;
        this.info = info;
    }

    @Override
    public int getIconResource() {
        return R.raw.lan_connect;
    }

    @Override
    public String getTitleString() {
        return info.name;
    }

    @Override
    public String getSummary() {
        return info.address;
    }

    @Override
    public void onClick(View view) {
        AnalogDialog.AnalogDialogBuilder builder = new AnalogDialog.AnalogDialogBuilder(getContext());
        builder.title(info.name);
        builder.content(info.address);
        builder.positiveText(R.string.network);
        builder.onPositive(new HubInfoClickListener(this, info));
        builder.negativeText(R.string.cancel);
        // The OK choice is offered only while the launcher has set the static mapper; with it null
        // the dialog has just Network and Cancel.
        if (HubListFragment.onHubIdSelected != null) {
            builder.neutralText(R.string.ok);
            builder.onNeutral(new HubInfoCallbackClickListener(this, info, HubListFragment.onHubIdSelected));
        }
        builder.show();
    }

    void showInfo(Hub.Info info) {
        // A hub picked from the list has no request headers, so setup starts with an empty map.
        page.openNetworkSetup(info, new HashMap<>());
    }

    void showInfo(Hub.Info info, Mapper callback) {
        // The mapper receives the hub's name, not its address; the back press then leaves the
        // list, which needs the context to be an Activity.
        callback.map(info.name);
        ((Activity) getContext()).onBackPressed();
    }
}
