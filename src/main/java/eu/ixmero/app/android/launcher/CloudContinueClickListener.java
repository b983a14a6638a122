package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.ft12.ControllerRegistry;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.generic.Mapper;

/**
 * Click listener for continue over cloud button.
 */
final class CloudContinueClickListener implements View.OnClickListener {
    /** The cloud setting screen. */
    final CloudSettingScreen screen;

    /** Controller ID to connect to. */
    final String controllerId;

    /** The launcher activity to act on. */
    final LauncherActivity activity;

    /** The controller name that the fetched controller name is compared with. */
    final String controllerName;

    /** The callback to notify after fetching has been completed. */
    final Mapper callback;

    /** The parent launcher screen to show when switching to local mode. */
    final LauncherScreen parentView;

    /** Creates a click listener for {@link CloudSettingScreen}. */
    CloudContinueClickListener(CloudSettingScreen screen, String controllerId, LauncherActivity activity, String
            controllerName, Mapper callback, LauncherScreen parentView) {
        this.screen = screen;
        this.controllerId = controllerId;
        this.activity = activity;
        this.controllerName = controllerName;
        this.callback = callback;
        this.parentView = parentView;
    }

    @Override public final void onClick(View view) {
        // The controller is looked up on every click rather than stored, so each fetch uses the
        // currently registered instance.
        ControllerRouter controller = (ControllerRouter) ControllerRegistry.getController(controllerId);
        // Fetching runs on a new thread to keep it off the UI thread. Each click starts another
        // thread. The controller's name goes into the thread name to tell such threads apart.
        new Thread(new CloudFetchRunnable(this, controller), "Controller cloud fetching: " + controller
                .getControllerInfo().name).start();
    }
}
