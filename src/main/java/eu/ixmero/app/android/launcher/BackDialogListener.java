/*
 * Dialog button callback that answers any click with a back press on the launcher activity,
 * whichever dialog or button triggered it.
 */
package eu.ixmero.app.android.launcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.activities.LauncherActivity;

final class BackDialogListener implements MaterialDialog.SingleButtonCallback {
	private final LauncherActivity activity;

	BackDialogListener(LauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		this.activity.onBackPressed();
	}
}
