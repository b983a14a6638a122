/*
 * Button handler for the app update dialog that opens the release's download link in whichever
 * activity handles ACTION_VIEW for that URI. When DeviceNetworkUtils.isChromium() reports true, it
 * only shows a toast. Any failure to parse the link or start the view is logged and not thrown.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.cloudaccess.api2.VersionStatus;
import eu.ixmero.util.AppLog;

final class OpenLinkCallback implements MaterialDialog.SingleButtonCallback {
	
	private final Context context;
	private final VersionStatus.VersionInfo versionInfo;
	
	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		Context context = this.context;
		VersionStatus.VersionInfo versionInfo = this.versionInfo;
		
		if(DeviceNetworkUtils.isChromium()) {
			ToastUtils.showToastText(context, "Not supported on Chrome");
		}
		else {
			try {
				// Uri.parse throws on a null link, and startActivity throws when no activity
				// matches; both cases land in the catch below.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.link)));
			}
			catch(Exception e) {
				AppLog.error("Cannot open url " + versionInfo.link, e);
			}
		}
	}
	
	OpenLinkCallback(Context context, VersionStatus.VersionInfo versionInfo) {
		this.context = context;
		this.versionInfo = versionInfo;
	}
}
