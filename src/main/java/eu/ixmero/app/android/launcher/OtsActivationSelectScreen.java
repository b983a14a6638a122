/*
 * Offers two ways to enter an activation key: a scan button that runs ScanCodeMenuItem and a
 * manual button that opens a registration page through openUrl. The constructor builds these views
 * only when the customer configuration check passes; otherwise it logs an error and leaves the
 * screen empty. openUrl shows the page in WebViewActivity, or on old SDK levels asks before
 * handing it to an external browser, and the launcher is finished one second after the new
 * activity starts.
 */
package eu.ixmero.app.android.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.ixmero.app.R;
import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.app.android.activities.WebViewActivity;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.menu.items.ScanCodeMenuItem;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

public final class OtsActivationSelectScreen extends LauncherScreen {
	final LauncherActivity activity;

	public OtsActivationSelectScreen(LauncherActivity activity) {
		super(activity);
		this.activity = activity;

		// The activity field is set before this check, so openUrl can still use it on an empty
		// screen.
		if (!CustomerConfig.isOchsnerEnabled()) {
			AppLog.error("Opening OTS screen when not Acme", new RuntimeException());
			return;
		}

		TextView label = (TextView) getInflater().inflate(R.layout.launcher_textview, null);
		label.setText(R.string.enter_activation_key);
		this.addView(this.wrapView(label));
		AppCompatButton scanButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_dark, null);
		scanButton.setText(R.string.scan_qr);
		this.addView(this.wrapView(scanButton));
		scanButton.setOnClickListener((v) -> new ScanCodeMenuItem(this.getContext()).onSelect());
		AppCompatButton manualButton = (AppCompatButton) getInflater().inflate(R.layout.launcher_button_light, null);
		manualButton.setText(R.string.manually);
		this.addView(this.wrapView(manualButton));
		manualButton.setOnClickListener((v) -> this.openUrl("https://ots.acme.example/RegistrationPage"));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else {
			// Equality depends only on the runtime class, so any two instances compare equal.
			return o != null && this.getClass() == o.getClass();
		}
	}

	@Override
	public int hashCode() {
		// An empty HashCodeBuilder gives the same value for every instance, which matches equals.
		return (new org.apache.commons.lang3.builder.HashCodeBuilder()).toHashCode();
	}

	public void openUrl(String url) {
		// Old system WebViews cannot render the page, so offer the external browser instead
		if (Build.VERSION.SDK_INT <= 20) {
			AnalogDialog.AnalogDialogBuilder builder = new AnalogDialog.AnalogDialogBuilder(this.activity);
			builder.content("You need a modern browser (e.g. Chrome, Firefox) for this content").positiveText(
					"Open in browser").neutralText("Cancel").onPositive((dialog, which) -> {
				// A generic VIEW intent lets the system pick the browser. The launcher is finished
				// only if the user chooses the positive button, and Cancel leaves it open.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				this.activity.startActivity(intent);
				UiThread.postOnUiThread(this.activity::finishLauncher, 1000L);
			}).show();
		} else {
			Intent intent = new Intent(this.activity, WebViewActivity.class);
			// The page address is passed to WebViewActivity under the "url" extra key.
			intent.putExtra("url", url);
			this.activity.startActivity(intent);
			UiThread.postOnUiThread(this.activity::finishLauncher, 1000L);
		}

	}

	@Override
	public String toString() {
		return "OtsActivationSelectScreen " + super.toString();
	}
}
