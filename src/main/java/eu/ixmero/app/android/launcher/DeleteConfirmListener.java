/*
 * Runs when the user confirms deleting a config from the list's long-press dialog. It opens the
 * wait screen, then removes the config and re-imports external configs on a named background
 * thread. Back on the UI thread it drops the id from the adapter, refreshes the screen and
 * notifies its list listener. It then either replaces the top screen with the OTS login or pops
 * back to the list.
 */
package eu.ixmero.app.android.launcher;

import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.functional.Supplier;
import eu.ixmero.util.CustomerConfig;

final class DeleteConfirmListener implements MaterialDialog.SingleButtonCallback {

    /**
     * Holds the config id passed in by the constructor.
     */
    private final String       configName;
    private final ConfigListScreen screen;
    private final LauncherActivity activity;
    /**
     * The list view from the long press; its adapter is cast to ConfigListAdapter so the deleted
     * id can be removed from it.
     */
    private final AdapterView adapterView;

    DeleteConfirmListener(final ConfigListScreen screen, final LauncherActivity activity, final String configId, final AdapterView adapterView) {

        this.screen = screen;
        this.activity = activity;
        this.configName = configId;
        this.adapterView = adapterView;
    }

    @Override
    public final void onClick(final MaterialDialog dialog, final DialogAction which) {

        activity.openScreen(this.screen.getContext().getString(R.string.wait_please), new Supplier<Boolean>() {
            @Override
            public final Boolean get() {
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Runs off the UI thread. The later steps that touch views are posted back with UI
                // thread runOnUiThread.
                ConfigUtils.removeConfig(DeleteConfirmListener.this.configName);
                ConfigUtils.importExternalConfigs();
                UiThread.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((ConfigListAdapter) DeleteConfirmListener.this.adapterView.getAdapter()).remove(DeleteConfirmListener.this.configName);
                        DeleteConfirmListener.this.screen.refresh();
                        if (DeleteConfirmListener.this.screen.listListener != null) {
                            DeleteConfirmListener.this.screen.listListener.onListChanged();
                        }
                        DeleteConfirmListener.this.screen.refresh();
                        // In the customer mode outside local mode, deleting the last config while
                        // no OTS account is stored leads to the login screen instead of back to an
                        // empty list.
                        if (!GlobalContext.localMode && CustomerConfig.isOchsnerEnabled() && DeleteConfirmListener.this.screen.getSize() == 0 && !ConfigUtils.hasOtsUser()) {
                            DeleteConfirmListener.this.activity.replaceTopScreen(new OtsInitScreen(DeleteConfirmListener.this.activity));
                        } else {
                            // Popping to the list screen also removes the wait screen opened
                            // before the delete.
                            DeleteConfirmListener.this.activity.popToScreen(DeleteConfirmListener.this.screen);
                        }
                    }
                });
            }
        }, "Config delete thread").start();
    }
}
