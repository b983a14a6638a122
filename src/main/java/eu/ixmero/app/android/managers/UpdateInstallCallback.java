package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.util.AppLog;

import java.io.File;

/**
 * Dialog button handler that hands the downloaded APK to the system installer. Any failure to
 * start it is shown as a toast and logged, not thrown.
 */
final class UpdateInstallCallback implements MaterialDialog.SingleButtonCallback
{
	private final File apkFile;
	private final Context context;

	UpdateInstallCallback(File apkFile, Context context)
	{
		this.apkFile = apkFile;
		this.context = context;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction action)
	{
		File apkFile = this.apkFile;
		Context context = this.context;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			// NEW_TASK is needed because the stored context need not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e) {
			ToastUtils.showToastFromContext(context, R.string.a_problem_has_occured);
			AppLog.error("Error installing update", e);
		}
	}
}
