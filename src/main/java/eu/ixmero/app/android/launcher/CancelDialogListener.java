/*
 * Dialog button callback that only sets the hub setting screen's canceled flag, so a cloud fetch
 * still running stops before showing its result.
 */
package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class CancelDialogListener implements MaterialDialog.SingleButtonCallback {
	private final HubSettingScreen screen;

	CancelDialogListener(HubSettingScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		this.screen.canceled = true;
	}
}
