/*
 * Background scan job for a WifiScanPage: run asks the hub at the page's address for its visible
 * Wi-Fi networks, using the page's headers and shared client. Only a response that has a 2xx
 * status, a readable body and JSON reporting success is passed on, as a WifiScanTask2 queued on
 * the UI thread. Every other outcome shows a toast and queues the page's BackPressRunnable
 * instead. Parsing happens on this thread, so the UI thread only receives the finished
 * WifiScanResponse.
 */
package eu.ixmero.app.android.settings2;

import eu.ixmero.app.R;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.util.AppLog;

import java.io.IOException;

import okhttp3.Response;

final class WifiScanTask implements Runnable {
    private final WifiScanPage owner;

    private WifiScanTask(WifiScanPage wifiScanPage) {
        this.owner = wifiScanPage;
    }

    public static Runnable create(WifiScanPage wifiScanPage) {
        return new WifiScanTask(wifiScanPage);
    }

    @Override public final void run() {
        try {
            // A GET with no body; a null response is treated below as a timeout.
            Response httpResponse = Http.sendRequest("GET", "http://" + this.owner.info.address + ":8080/api/wifi/scan", null, this.owner.headers, WifiScanPage.httpClient);
            try {
                if (httpResponse == null) {
                    ToastUtils.showToastFromContext(this.owner.getContext(), R.string.connection_timeout);
                    UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                } else if (httpResponse.isSuccessful()) {
                    String body = Http.readBody(httpResponse);
                    AppLog.info(body);
                    // A successful status with nothing readable is treated as a generic error, not
                    // as a timeout.
                    if (body == null) {
                        ToastUtils.showToastFromContext(this.owner.getContext(), R.string.error_please_try_again);
                        UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                        if (httpResponse != null) {
                            httpResponse.close();
                        }
                    } else {
                        Hub.WifiScanResponse wifiScanResponse = GlobalContext.gson.fromJson(body, Hub.WifiScanResponse.class);
                        // The hub can report scan failure inside the JSON; if gson returns null
                        // here, the field access throws and the outer catch handles it.
                        if (wifiScanResponse.success) {
                            // Rows must change on the UI thread, so the parsed response is handed
                            // over in a WifiScanTask2 rather than applied here.
                            UiThread.runOnUiThread(WifiScanTask2.create(this.owner, wifiScanResponse));
                            if (httpResponse != null) {
                                httpResponse.close();
                            }
                        } else {
                            // The hub's error text is both shown and logged before the back action
                            // is queued.
                            ToastUtils.showToastText(this.owner.getContext(), wifiScanResponse.error);
                            AppLog.warn("Connection error: " + wifiScanResponse.error);
                            UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                            if (httpResponse != null) {
                                httpResponse.close();
                            }
                        }
                    }
                } else {
                    // Any non-2xx status, such as 404 or 503, gets the generic retry toast.
                    ToastUtils.showToastFromContext(this.owner.getContext(), R.string.error_please_try_again);
                    UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                }
            } catch (Throwable th) {
                // Close failures are ignored, so the original throwable reaches the outer catch.
                if (httpResponse != null) {
                    try {
                        httpResponse.close();
                    } catch (Throwable th2) {
                    }
                }
                throw th;
            }
        } catch(Exception e) {
            // Unlike the other failure paths, this one logs the exception before the toast and
            // back action.
            AppLog.warn(e);
            ToastUtils.showToastFromContext(this.owner.getContext(), R.string.error_please_try_again);
            UiThread.runOnUiThread(BackPressRunnable.create(this.owner));
        }
    }
}
