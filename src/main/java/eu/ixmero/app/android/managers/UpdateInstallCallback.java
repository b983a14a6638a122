package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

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
			// From Android 7 a file URI may not leave the app, so the APK goes out as a content URI
			// of the app's FileProvider, which the installer is granted to read.
			Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(context, "eu.ixmero.app.fileprovider", apkFile)
					: Uri.fromFile(apkFile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			// NEW_TASK is needed because the stored context need not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
		catch (Exception e) {
			ToastUtils.showToastFromContext(context, R.string.a_problem_has_occured);
			AppLog.error("Error installing update", e);
		}
	}
}
