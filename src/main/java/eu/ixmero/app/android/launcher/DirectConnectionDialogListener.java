/*
 * Dialog callback for the local-only choice. It stores DIRECT as the connection selection under
 * the controller's uid and marks the hub screen canceled, so a fetch that checks the flag stops
 * early.
 */
package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.controller.action.ControllerRouter;
import eu.ixmero.info.controllerinfo.ConnectionSelection;

final class DirectConnectionDialogListener implements MaterialDialog.SingleButtonCallback {
	private final HubSettingScreen screen;
	private final ControllerRouter controller;

	DirectConnectionDialogListener(HubSettingScreen screen, ControllerRouter controller) {
		this.screen = screen;
		this.controller = controller;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		// This is the same uid-keyed selection that FetchResultRunnable2 reads to choose between
		// the BOTH and single-path flows.
		ConfigUtils.setConnectionSelection(ConnectionSelection.DIRECT, controller.getControllerInfo().getUid());
		this.screen.canceled = true;
		this.screen.canceled = true;
	}
}
