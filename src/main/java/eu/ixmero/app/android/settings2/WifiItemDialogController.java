/*
 * Turns one scanned Wi-Fi network from a WifiScanPage into a settings row and runs the join flow
 * for it. The row shows the SSID, a strength icon and a three-line summary; a click opens a
 * password dialog whose OK starts a thread running WifiItemActionTask with the item, password and
 * dialog. onWifiItemAction posts the join request to the hub using the page's address, headers and
 * shared client, and closes the dialog only on success, so after a rejection the dialog stays open
 * for another password.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.util.AppLog;

import java.io.IOException;

import okhttp3.Response;

final class WifiItemDialogController extends SettingsItem {
    /**
     * The page supplies the hub address, request headers and HTTP client for joining, and is the
     * screen whose BackPressRunnable is queued on timeout or success.
     */
    final WifiScanPage owner;
    final Hub.WifiItem item;

    WifiItemDialogController(WifiScanPage wifiScanPage, Context context, Hub.WifiItem item) {
        super(context);
        this.owner = wifiScanPage;
        this.item = item;
    }

    @Override public final int getIconResource() {
        return NetworkSetupPage.getWifiStrengthIcon(this.item.getSignal());
    }

    @Override public final String getTitleString() {
        return this.item.ssid;
    }

    @Override public final String getSummary() {
        // getSignal is concatenated directly, so a null signal prints as "null"; encryption is
        // dereferenced and must be non-null, which the scan page's filter guarantees for every row
        // it adds.
        return "Signal strength: " + this.item.getSignal() + " dBm" + "\n" + "Channel: " + this.item.channel + "\n" + "Encryption: " + this.item.encryption.getSummary();
    }

    @Override public final void onClick(View view) {
        // autoDismiss(false) keeps the dialog up after OK, and the request runs on a new thread
        // because network I/O must stay off the UI thread.
        new AnalogDialogBuilder(getContext()).input("Enter password", null, false, (materialDialog, charSequence) -> new Thread(WifiItemActionTask.create(this, this.item, charSequence, materialDialog)).start()).title(this.item.ssid).autoDismiss(false).neutralText(R.string.cancel).onNeutral(DismissCallback.instance()).positiveText(R.string.ok).cancelable(true).canceledOnTouchOutside(false).show();
    }

    // Asks the hub to join the given network with the entered password.
    static void onWifiItemAction(WifiItemDialogController controller, Hub.WifiItem item, CharSequence password, MaterialDialog dialog) {
        try {
            // Sends SSID, encryption and the password text as a WifiConnectRequestBody to port
            // 8080 on the hub's address.
            Response httpResponse = Http.sendRequest("POST", "http://" + controller.owner.info.address + ":8080/api/wifi/client/connect", new Hub.WifiConnectRequestBody(item.ssid, item.encryption, password.toString()), controller.owner.headers, WifiScanPage.httpClient);
            try {
                // A null response is handled as a timeout: a toast, then the page's
                // BackPressRunnable is queued on the UI thread, and the dialog is left untouched.
                if (httpResponse == null) {
                    ToastUtils.showToastFromContext(controller.getContext(), R.string.connection_timeout);
                    UiThread.runOnUiThread(BackPressRunnable.create(controller.owner));
                } else if (httpResponse.isSuccessful()) {
                    String responseBody = Http.readBody(httpResponse);
                    AppLog.info(responseBody);
                    // A successful status with an unreadable (null) body only shows a toast; the
                    // dialog stays open.
                    if (responseBody == null) {
                        ToastUtils.showToastFromContext(controller.getContext(), R.string.error_please_try_again);
                    } else {
                        Hub.Response response = GlobalContext.gson.fromJson(responseBody, Hub.Response.class);
                        // The hub can answer with HTTP success yet report failure in its JSON; its
                        // error text is shown and the dialog kept, so the user can enter the
                        // password again.
                        if (!response.success) {
                            ToastUtils.showToastText(controller.getContext(), response.error);
                        } else {
                            // Success path: the dialog is dismissed first, then the success toast
                            // is shown and the page's back action is queued.
                            dialog.dismiss();
                            ToastUtils.showToastFromContext(controller.getContext(), R.string.success_connection_changed);
                            UiThread.runOnUiThread(BackPressRunnable.create(controller.owner));
                        }
                    }
                } else {
                    ToastUtils.showToastFromContext(controller.getContext(), R.string.error_please_try_again);
                }
            } catch (Throwable th) {
                // On any throw the response is closed quietly and the throwable is rethrown, so
                // the outer catch turns Exceptions into a retry toast.
                if (httpResponse != null) {
                    try {
                        httpResponse.close();
                    } catch (Throwable th2) {
                    }
                }
                throw th;
            }
            // Normal exit from the inner try closes the response here, whichever branch ran.
            if (httpResponse != null) {
                httpResponse.close();
            }
        } catch(Exception e) {
            // This catch handles send failures and JSON errors alike, including a null gson result
            // that throws on .success; unlike the timeout path, no back action is queued.
            ToastUtils.showToastFromContext(controller.getContext(), R.string.error_please_try_again);
        }
    }

    /**
     * Static helper that only dismisses the given dialog; no state of any row is touched.
     */
    static void dismissDialog(MaterialDialog dialog) {
        dialog.dismiss();
    }
}
