/*
 * Dialog callback for a failed cloud fetch under the BOTH selection. It switches the controller to
 * DIRECT and shows the screen the hub setup was opened from again.
 */
package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

final class DirectFallbackDialogListener implements MaterialDialog.SingleButtonCallback {
	private final ControllerRouter controller;
	private final LauncherActivity activity;
	private final LauncherScreen parentScreen;

	DirectFallbackDialogListener(ControllerRouter controller, LauncherActivity activity, LauncherScreen parentScreen) {
		this.controller = controller;
		this.activity = activity;
		this.parentScreen = parentScreen;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		ConfigUtils.setConnectionSelection(ConnectionSelection.DIRECT, controller.getControllerInfo().getUid());
		// Unlike the OK path in FetchResultRunnable2, no pairing callback is run here; the user is
		// only returned to parentScreen.
		this.activity.pushScreen(this.parentScreen);
	}
}
