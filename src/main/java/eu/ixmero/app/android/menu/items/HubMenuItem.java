/*
 * Menu entry that opens the hub list page of SettingsActivity, passing the fragment's class name
 * as the "screen" extra.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;
import android.content.Intent;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.SettingsActivity;
import eu.ixmero.app.android.settings2.HubListFragment;

public class HubMenuItem extends BaseMenuItem {
    public HubMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.ixmero_cloud_ap;
    }

    @Override
    public final boolean onSelect() {
        // The static passwordCallback is cleared before the page opens, so any callback set
        // earlier is not carried into this visit.
        HubListFragment.passwordCallback = null;
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("screen", HubListFragment.class.getName());
        context.startActivity(intent);
        return true;
    }
}
