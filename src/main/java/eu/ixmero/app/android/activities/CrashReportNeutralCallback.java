package eu.ixmero.app.android.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class CrashReportNeutralCallback implements MaterialDialog.SingleButtonCallback {

	private final CrashReportActivity activity;

	CrashReportNeutralCallback(CrashReportActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Dialog and action are ignored. Only the button this callback is attached to decides that
	 * onClose runs.
	 */
	@Override
	public final void onClick(MaterialDialog dialog, DialogAction action)
	{
		CrashReportActivity.onClose(activity);
	}
}
