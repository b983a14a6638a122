/*
 * Click handler for the combined local-and-cloud option on the connection selection screen. On a
 * click it stores BOTH as the connection choice for one controller, then pushes a
 * CloudSelectScreen built from the controller id, the result mapper and the selection screen it
 * came from.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigStatus;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.generic.Mapper;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

final class BothClickListener implements View.OnClickListener {
    private final ConnectionSelectScreen screen;
    private final String controllerId;
    private final LauncherActivity activity;
    private final Mapper<Void, ConfigStatus> callback;

    private BothClickListener(ConnectionSelectScreen screen,
                                String controllerId,
                                LauncherActivity activity,
                                Mapper<Void, ConfigStatus> callback) {
        this.screen = screen;
        this.controllerId = controllerId;
        this.activity = activity;
        this.callback = callback;
    }

    public static View.OnClickListener create(ConnectionSelectScreen screen,
                                      String controllerId,
                                      LauncherActivity activity,
                                      Mapper<Void, ConfigStatus> callback) {
        return new BothClickListener(screen, controllerId, activity, callback);
    }

    @Override
    public final void onClick(View view) {
        ConfigUtils.setConnectionSelection(ConnectionSelection.BOTH, controllerId);
        // A new CloudSelectScreen is built on every click, unlike the cloud-only listener, which
        // pushes a screen made before any click.
        activity.pushScreen(new CloudSelectScreen(activity, controllerId, callback, screen));
    }
}
