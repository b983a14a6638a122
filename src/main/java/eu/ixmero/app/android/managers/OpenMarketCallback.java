/*
 * Button handler that opens this app's store page for its own package name. It tries the market:
 * URI scheme first and, when no activity handles that, the Play Store web page. When
 * DeviceNetworkUtils.isChromium() reports true, it only shows a toast.
 */
package eu.ixmero.app.android.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.android.support.DeviceNetworkUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.util.AppLog;

final class OpenMarketCallback implements MaterialDialog.SingleButtonCallback {
	
	private final Context context;
	
	@Override
	public final void onClick(MaterialDialog dialog, DialogAction which) {
		Context context = this.context;
		
		if(DeviceNetworkUtils.isChromium()) {
			ToastUtils.showToastText(context, "Not supported on Chrome");
		}
		else {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
			}
			catch(ActivityNotFoundException anfe) {
				// Fallback for devices with no app registered for market: URIs. If the web route
				// also finds no activity, the failure is only logged.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
				}
				catch(ActivityNotFoundException e) {
					AppLog.error("Cannot open store web url", e);
				}
			}
			catch(Exception e) {
				AppLog.error("Cannot open market:// url", e);
			}
		}
	}
	
	OpenMarketCallback(Context context) {
		this.context = context;
	}
}
