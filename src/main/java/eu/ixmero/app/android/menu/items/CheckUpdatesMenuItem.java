/*
 * Menu entry that checks for app updates. In local mode it opens the update dialog directly;
 * otherwise it shows a "checking" toast and starts an update check through UpdateManager with five
 * fixed flags.
 */
package eu.ixmero.app.android.menu.items;

import android.content.Context;

import eu.ixmero.app.R;
import eu.ixmero.app.android.managers.UpdateManager;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.context.GlobalContext;

public class CheckUpdatesMenuItem extends BaseMenuItem {
    public CheckUpdatesMenuItem(Context context) {
        super(context);
    }

    @Override
    public final int getTitleResId() {
        return R.string.check_for_updates;
    }

    @Override
    public final boolean onSelect() {
        if (GlobalContext.localMode) {
            UpdateManager.showUpdateDialog(context);
        } else {
            // The toast gives immediate feedback before the check starts; the item always reports
            // the selection as handled.
            ToastUtils.showToastFromContext(context, R.string.checking_please_wait_);
            UpdateManager.runUpdateCheck(context, true, true, true, false, false);
        }
        return true;
    }
}
