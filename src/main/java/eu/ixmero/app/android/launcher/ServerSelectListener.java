package eu.ixmero.app.android.launcher;

import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;

/**
 * Keeps the owner screen, activity, config id and list view from when the dialog was built. On
 * a button press it hands them all to resetConfig, and which button was pressed is ignored.
 */
final class ServerSelectListener implements MaterialDialog.SingleButtonCallback {
    private final ConfigListScreen owner;
    private final LauncherActivity activity;
    private final String controllerId;
    private final AdapterView adapterView;

    ServerSelectListener(ConfigListScreen owner,
                         LauncherActivity activity,
                         String controllerId,
                         AdapterView adapterView) {
        this.owner = owner;
        this.activity = activity;
        this.controllerId = controllerId;
        this.adapterView = adapterView;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        ConfigListScreen.resetConfig(owner, activity, controllerId, adapterView);
    }
}
