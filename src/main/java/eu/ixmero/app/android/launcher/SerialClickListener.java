/*
 * Click handler for the serial connection option: it stores SERIAL as the connection choice for
 * one controller, then pushes the screen it was given at creation.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

final class SerialClickListener implements View.OnClickListener {
    private final String controllerId;
    private final LauncherActivity activity;
    private final LauncherScreen screen;

    private SerialClickListener(String controllerId,
                                LauncherActivity activity,
                                LauncherScreen screen) {
        this.controllerId = controllerId;
        this.activity = activity;
        this.screen = screen;
    }

    public static View.OnClickListener create(String controllerId,
                                      LauncherActivity activity,
                                      LauncherScreen screen) {
        return new SerialClickListener(controllerId, activity, screen);
    }

    @Override
    public final void onClick(View view) {
        ConfigUtils.setConnectionSelection(ConnectionSelection.SERIAL, controllerId);
        // The choice is stored before the push, and the pushed screen is the instance passed to
        // create.
        activity.pushScreen(screen);
    }
}
