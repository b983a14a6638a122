/*
 * Handles the submit button of a feedback dialog. It reads the optional contact fields, validates
 * them and the message, then shows a wait dialog and starts a background "Feedback" thread that
 * runs FeedbackSender. Before sending, the feedback is logged, recorded in Crashlytics as a
 * FeedbackException and the cloud logs are flushed.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.support.ConfigUtils;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.ViewUtils;
import eu.ixmero.cloudaccess.api2.CloudLogs;
import eu.ixmero.util.AppLog;
import eu.ixmero.util.CustomerConfig;

public final class FeedbackSubmitCallback implements MaterialDialog.SingleButtonCallback
{
	private final AppCompatCheckBox checkBox;
	private final TextInputLayout firstLayout;
	private final TextInputLayout secondLayout;
	private final TextInputLayout thirdLayout;
	private final TextInputLayout messageLayout;
	private final Context context;
	private final LinearLayout container;

	public FeedbackSubmitCallback(AppCompatCheckBox checkBox,
								  TextInputLayout firstLayout,
								  TextInputLayout secondLayout,
								  TextInputLayout thirdLayout,
								  TextInputLayout messageLayout,
								  Context context,
								  LinearLayout container)
	{
		this.checkBox = checkBox;
		this.firstLayout = firstLayout;
		this.secondLayout = secondLayout;
		this.thirdLayout = thirdLayout;
		this.messageLayout = messageLayout;
		this.context = context;
		this.container = container;
	}

	@Override
	public final void onClick(MaterialDialog dialog, DialogAction action)
	{
		AppCompatCheckBox checkBox = this.checkBox;
		TextInputLayout firstLayout = this.firstLayout;
		TextInputLayout secondLayout = this.secondLayout;
		TextInputLayout thirdLayout = this.thirdLayout;
		TextInputLayout messageLayout = this.messageLayout;
		Context context = this.context;
		LinearLayout container = this.container;

		//
		// Read input
		//

		final String first;
		// The contact fields are read only while the checkbox is checked; otherwise they stay
		// null.
		if( checkBox.isChecked() ) {
			first = firstLayout.getEditText().getText().toString();
		} else {
			first = null;
		}

		final String second;
		if( checkBox.isChecked() ) {
			second = secondLayout.getEditText().getText().toString();
		} else if( CustomerConfig.isOchsnerEnabled() ) {
			second = ConfigUtils.getOtsUser();
		} else {
			second = null;
		}

		final String third;
		if( checkBox.isChecked() ) {
			third = thirdLayout.getEditText().getText().toString();
		} else {
			third = null;
		}

		final String text = messageLayout.getEditText().getText().toString();

		// Check data
		if( checkBox.isChecked()
			&& !org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(second)
			&& third.isEmpty() ) {
			ToastUtils.showToastFromContext( context, R.string.please_enter_a_valid_ );
			return;
		}

		// An empty message, or one that is exactly the literal "text", is rejected with a toast.
		if( !text.isEmpty() && !text.equals( "text" ) ) {
			// display wait dialog
			final MaterialDialog waitDialog = new AnalogDialog.AnalogDialogBuilder( context )
				.progress(true, 0)
				.content(R.string.wait_please)
				.cancelable(false)
				.show();

			// build the feedback
			final String feedback = (checkBox.isChecked() ?
				(first + "/" + second + "/" + third + " : ") : "") +
				text;

			AppLog.info( "Feedback: " + feedback );
			CrashReporter.logException(new Errors.FeedbackException( feedback ));
			CloudLogs.flush();
			ViewUtils.hideKeyboard(context, container);
			
			// Sending runs on a separate thread named "Feedback"; the sender receives the raw
			// parts, the checkbox and both dialogs.
			new Thread( FeedbackSender.create(first, second, third, text, checkBox, dialog, context, waitDialog), "Feedback").start();
		} else {
			ToastUtils.showToastFromContext( context, R.string.please_enter_a_message);
		}
	}
}
