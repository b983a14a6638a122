/*
 * Shows a dialog with a message and an OK button for a web view activity when run; create captures
 * the activity and the message.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;

final class WebViewAlertRunnable implements Runnable {

	@Override
	public final void run()
	{
		WebViewActivity owner = this.owner;
		String message = this.message;
		// Each run builds and shows a new dialog, so running this twice shows two dialogs; the
		// activity goes to the builder and the message becomes the dialog content.
		new AnalogDialog.AnalogDialogBuilder(owner).positiveText(R.string.ok).content(message).show();
	}

	private final WebViewActivity owner;
	private final String message;

	private WebViewAlertRunnable(WebViewActivity owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}

	public static Runnable create(WebViewActivity owner, String message)
	{
		return new WebViewAlertRunnable(owner, message);
	}
}
