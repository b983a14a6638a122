/*
 * Background job that sends a new Wi-Fi access point password to a hub and reports the outcome.
 * NetworkSetupPage starts it on a fresh thread from its password dialog, and run posts the text
 * with NetworkSetupPage's shared client. Every outcome shows a toast, and every outcome except a
 * failure reported inside the hub's JSON also queues the page's BackPressRunnable on the UI
 * thread, leaving the dialog open only for that JSON rejection and for a timeout.
 */
package eu.ixmero.app.android.settings2;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.util.AppLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

final class WifiPasswordTask implements Runnable {
    private final NetworkSetupPage owner;
    /**
     * toString is called only at send time, so the dialog's CharSequence is read when run
     * executes.
     */
    private final CharSequence password;
    private final MaterialDialog dialog;
    /**
     * Raw Map of request headers, passed as-is into Http.sendRequest.
     */
    private final Map headers;
    private final Hub.Info info;

    private WifiPasswordTask(NetworkSetupPage networkSetupPage, CharSequence charSequence, Hub.Info info, Map map, MaterialDialog materialDialog) {
        this.owner = networkSetupPage;
        this.password = charSequence;
        this.info = info;
        this.headers = map;
        this.dialog = materialDialog;
    }

    public static Runnable create(NetworkSetupPage networkSetupPage, CharSequence charSequence, Hub.Info info, Map map, MaterialDialog materialDialog) {
        return new WifiPasswordTask(networkSetupPage, charSequence, info, map, materialDialog);
    }

    @Override public final void run() {
        try {
            // Posts a WifiSetPasswordRequestBody to port 8080 on the hub's address; a null return
            // is treated below as a timeout.
            Response httpResponse = Http.sendRequest("POST", "http://" + this.info.address + ":8080/api/wifi/password", new Hub.WifiSetPasswordRequestBody(this.password.toString()), this.headers, NetworkSetupPage.httpClient);
            try {
                // The timeout path shows a toast and queues the back action but does not dismiss
                // the dialog; the close below is skipped because the response is null.
                if (httpResponse == null) {
                    ToastUtils.showToastFromContext(this.owner.getContext(), R.string.connection_timeout);
                    UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                } else if (httpResponse.isSuccessful()) {
                    String responseBody = Http.readBody(httpResponse);
                    AppLog.info(responseBody);
                    if (responseBody == null) {
                        // A successful status with no readable body counts as an error: the dialog
                        // is closed, a retry toast is shown and the back action is queued.
                        this.dialog.dismiss();
                        ToastUtils.showToastFromContext(this.owner.getContext(), R.string.error_please_try_again);
                        UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                        if (httpResponse != null) {
                            httpResponse.close();
                        }
                    } else {
                        Hub.Response response = GlobalContext.gson.fromJson(responseBody, Hub.Response.class);
                        // When the hub's JSON reports failure, only its error text is shown;
                        // nothing is dismissed or queued, so another password can be entered.
                        if (!response.success) {
                            ToastUtils.showToastText(this.owner.getContext(), response.error);
                        } else {
                            // Success ends the flow: the dialog is closed, the success toast is
                            // shown, then the back action is posted to the UI thread.
                            this.dialog.dismiss();
                            ToastUtils.showToastFromContext(this.owner.getContext(), R.string.success_password_changed);
                            UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                        }
                        if (httpResponse != null) {
                            httpResponse.close();
                        }
                    }
                } else {
                    // Any non-2xx status, such as 401 or 500, gets the same handling as an
                    // unreadable body.
                    this.dialog.dismiss();
                    ToastUtils.showToastFromContext(this.owner.getContext(), R.string.error_please_try_again);
                    UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                }
            } catch (Throwable th) {
                // Closing is best-effort: a failure while closing is swallowed, so the original
                // throwable is the one rethrown to the outer catch.
                if (httpResponse != null) {
                    try {
                        httpResponse.close();
                    } catch (Throwable th2) {
                    }
                }
                throw th;
            }
        } catch(Exception e) {
            // Any Exception, including a failed send, a JSON parse error or a null parse result,
            // ends in dialog dismissal, a retry toast and the back action.
            this.dialog.dismiss();
            ToastUtils.showToastFromContext(this.owner.getContext(), R.string.error_please_try_again);
            UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
        }
    }
}
