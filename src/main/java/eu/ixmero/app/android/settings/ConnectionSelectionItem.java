/*
 * Settings row for a controller's connection type. Its summary is read from the stored
 * configuration by controller uid, and clicking it opens a dialog whose change button hands off to
 * ConnectionSelectionListener. The dialog does not let the user pick a type; confirming only
 * resets initialization and restarts the app. Clicks are ignored in local mode.
 */
package eu.ixmero.app.android.settings;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

/**
 * Settings item for setting connection type
 */
public final class ConnectionSelectionItem extends SettingsItem {

    /**
     * Package-private because ConnectionSelectionListener reads the controller uid through it.
     */
    final ControllerRouter device;

    public ConnectionSelectionItem(Context context, ControllerRouter device) {
        super(context);
        this.device = device;
    }

    @Override
    public final int getTitleResource() {
        return R.string.connection;
    }

    @Override
    public final String getSummary() {
        int resourceId;
        final ConnectionSelection connectionSelection = ConfigUtils.getConnectionSelection(device.getControllerInfo().getUid());
        // A missing selection and any enum value not listed below both show the not-set text.
        if (connectionSelection != null) {
            switch (connectionSelection) {
                case SERIAL:
                    resourceId = R.string.serial_only;
                    break;
                case DIRECT:
                    resourceId = R.string.local_only;
                    break;
                case CLOUD:
                    resourceId = R.string.cloud_only;
                    break;
                case BOTH:
                    resourceId = R.string.local_and_cloud;
                    break;
                default:
                    resourceId = R.string.not_set;
            }
        } else {
            resourceId = R.string.not_set;
        }
        return this.getResources().getString(resourceId);
    }

    @Override
    public final int getIconResource() {
        return R.raw.playlist_check;
    }

    @Override
    public final void onClick(View v) {
        // Connection cannot be changed in local mode
        if (GlobalContext.localMode) {
            return;
        }

        // The dialog body repeats the current summary, so the user sees the selected type before
        // confirming.
        new AnalogDialog.AnalogDialogBuilder(this.getContext())
                .title(R.string.connection)
                .content(getSummary())
                .positiveText(R.string.change).onPositive(new ConnectionSelectionListener(ConnectionSelectionItem.this))
                .neutralText(R.string.cancel)
                .show();
    }

}
