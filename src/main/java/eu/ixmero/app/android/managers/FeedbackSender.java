/*
 * Sends a user's feedback form to the cloud feedback endpoint and updates the UI from the result.
 * A caller builds the task with create, passing the form values, the include-log checkbox, the
 * form dialog and a wait dialog, and then runs it. run makes one blocking send call and closes the
 * form only on success. It shows a toast in either case and then closes the wait dialog.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.cloudaccess.api2.CloudApiStatus;
import eu.ixmero.cloudaccess.api2.Feedback;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.util.AppLog;

/**
 * Runnable to send feedback.
 */
final class FeedbackSender implements Runnable {

    private final String name;
    private final String email;
    private final String feedbackSubject;
    private final String feedbackMessage;
    /**
     * The checkbox itself is stored rather than its state, so the include-log choice is read when
     * run executes, not when the task is built.
     */
    private final AppCompatCheckBox includeLogCheckBox;
    private final MaterialDialog dialog;
    private final Context context;
    private final MaterialDialog waitDialog;

    private FeedbackSender(@NonNull final String name, @NonNull final String email, @NonNull final String feedbackSubject,
                           @NonNull final String feedbackMessage, @NonNull final AppCompatCheckBox includeLogCheckBox,
                           @NonNull final MaterialDialog callbackDialog, @NonNull final Context context, @NonNull final MaterialDialog waitDialog) {
        this.name = name;
        this.email = email;
        this.feedbackSubject = feedbackSubject;
        this.feedbackMessage = feedbackMessage;
        this.includeLogCheckBox = includeLogCheckBox;
        this.dialog = callbackDialog;
        this.context = context;
        this.waitDialog = waitDialog;
    }

    @Override
    public void run() {
        final String name = this.name;
        final String email = this.email;
        final String feedbackSubject = this.feedbackSubject;
        final String feedbackMessage = this.feedbackMessage;
        final AppCompatCheckBox includeLogCheckBox = this.includeLogCheckBox;
        final MaterialDialog dialog = this.dialog;
        final Context context = this.context;
        final MaterialDialog waitDialog = this.waitDialog;
        // Blocking call that uses the shared session token from GlobalContext; the last argument
        // carries the checkbox state.
        final CloudApiStatus status =
                Feedback.send(GlobalContext.token, name, email, feedbackSubject, feedbackMessage, includeLogCheckBox.isChecked());
        if (status.isSuccess()) {
            // The form closes only on success, so after a failure the user keeps what they typed
            // and can try again.
            dialog.dismiss();
            ToastUtils.showToastFromContext(context, R.string.thank_you_for_your_feedback);
        } else {
            // The status message goes only to the log; the user sees a generic toast.
            AppLog.warn("Feedback not sent: " + status.getMessage());
            ToastUtils.showToastFromContext(context, R.string.feedback_not_sent);
        }
        // Runs after both branches, so the wait dialog closes whether or not the send worked.
        waitDialog.dismiss();
    }

    /**
     * This is the only way to build the task, since the constructor is private; callbackDialog
     * becomes the form dialog that is closed on success.
     */
    public static Runnable create(@NonNull final String name, @NonNull final String email, @NonNull final String feedbackSubject,
                                  @NonNull final String feedbackMessage, @NonNull final AppCompatCheckBox includeLogCheckBox,
                                  @NonNull final MaterialDialog callbackDialog, @NonNull final Context context,
                                  @NonNull final MaterialDialog waitDialog) {
        return new FeedbackSender(name, email, feedbackSubject,
                feedbackMessage, includeLogCheckBox, callbackDialog, context, waitDialog);
    }
}
