package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.generic.Mapper;

/**
 * Click listener for connect click button.
 */
final class ConnectClickListener implements View.OnClickListener {
    /** The screen to act on. */
    private final HubSettingScreen launcher;

    /** The controller ID of the controller to connect. */
    private final String controllerId;

    /** The launcher activity to act on. */
    private final LauncherActivity activity;

    /** The controller name of the controller to connect. */
    private final String controllerName;

    /** The callback to pass on. */
    private final Mapper callback;

    /** The parent launcher screen to pass on. */
    private final LauncherScreen parentView;

    /** Creates a click listener that will act on the given screen. */
    private ConnectClickListener(HubSettingScreen launcher, String controllerId, LauncherActivity activity, String
            controllerName, Mapper callback, LauncherScreen parentView) {
        // All six values are fixed when the listener is created. A click uses them as they were
        // then, even if the screen has changed since.
        this.launcher = launcher;
        this.controllerId = controllerId;
        this.activity = activity;
        this.controllerName = controllerName;
        this.callback = callback;
        this.parentView = parentView;
    }

    /** Creates a connect click listener that can be attached to a button. */
    public static View.OnClickListener create(HubSettingScreen launcher, String controllerId, LauncherActivity
            activity, String controllerName, Mapper callback, LauncherScreen parentView) {
        return new ConnectClickListener(launcher, controllerId, activity, controllerName, callback, parentView);
    }

    @Override public final void onClick(View view) {
        // The view is ignored. Argument order must match HubSettingScreen.connect's parameters. controllerId
        // and controllerName are both Strings, so swapping them would still compile.
        HubSettingScreen.connect(launcher, controllerId, activity, controllerName, callback, parentView);
    }
}
