/*
 * Builds and shows a non-cancelable dialog for one app release, offering the store page, the
 * direct package link, or cancel. It creates views, so SingleUpdateCheck posts it to the UI
 * thread.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.support.DateTimeUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.cloudaccess.api2.VersionStatus;

import net.nightwhistler.htmlspanner.HtmlSpanner;

final class UpdateDialogTask implements Runnable {
	
	private final Context context;
	private final VersionStatus.VersionInfo versionInfo;
	
	@Override
	public final void run() {
		Context context = this.context;
		VersionStatus.VersionInfo versionInfo = this.versionInfo;
		
	    TextView txtMessage = new TextView(context);
	    
	    // Release notes, when present, are rendered as HTML after the formatted release date, and
	    // LinkMovementMethod makes their links tappable. The date is not null-checked here,
	    // because SingleUpdateCheck only reaches this task when it is set.
	    if(versionInfo.info != null && !versionInfo.info.isEmpty()) {
	    	HtmlSpanner spanner = new HtmlSpanner();
	    	Spanned spanned = spanner.fromHtml(DateTimeUtils.formatDate(context, versionInfo.date.longValue(), true, false) + "<br><br>" + versionInfo.info);
	    	txtMessage.setText(spanned);
	    	txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	    
	    // The title places a fixed version string before the play icon and the new release name,
	    // joined by non-breaking spaces. The positive, negative and neutral buttons lead to the
	    // store, the link and cancel.
	    new AnalogDialogBuilder(context)
	    .title(context.getString(R.string.update) + ": 2.23.6\u00a0" + ViewUtils.playIcon + "\u00a0" + versionInfo.name)
	    .customView(txtMessage, true)
	    .cancelable(false)
	    .positiveText("Google Play")
	    .onPositive(new OpenMarketCallback(context))
	    .negativeText("APK")
	    .onNegative(new OpenLinkCallback(context, versionInfo))
	    .neutralText(R.string.cancel)
	    .show();
	}
	
	UpdateDialogTask(Context context, VersionStatus.VersionInfo versionInfo) {
		this.context = context;
		this.versionInfo = versionInfo;
	}
}
