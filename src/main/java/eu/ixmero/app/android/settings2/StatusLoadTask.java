/*
 * Loads the current status of one hub network interface off the main thread and delivers it to the
 * screen. It sends a GET to the per-network status endpoint with the screen's address, headers and
 * shared client, and parses the JSON into Hub.NetworkStatusResponse. On success it posts
 * showStatus to the UI thread. Every failure shows a toast and posts a back navigation of the
 * screen instead.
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

final class StatusLoadTask implements Runnable
{
    private final HubNetworkScreen networkSettings;

    private StatusLoadTask(final HubNetworkScreen networkSettings)
    {
        this.networkSettings = networkSettings;
    }

    /**
     * Factory typed as Runnable, so callers can pass it straight to a Thread. The screen supplies
     * both the request data and the target for the result.
     */
    public static Runnable create(final HubNetworkScreen context)
    {
        return new StatusLoadTask(context);
    }

    @Override
    public void run()
    {
        try(final Response response = Http.sendRequest("GET", "http://" + networkSettings.hubInfo.address + ":8080/api/network/" + networkSettings.networkName + "/status", null, networkSettings.headers, HubNetworkScreen.httpClient))
        {
            if(response == null)
            {
                ToastUtils.showToastFromContext(networkSettings.getContext(), R.string.connection_timeout);
                UiThread.runOnUiThread(BackPressRunnable.create(networkSettings));
            }
            else if(response.isSuccessful())
            {
                final String bodyString = Http.readBody(response);
                    AppLog.info(bodyString);
                if(bodyString == null)
                {
                    ToastUtils.showToastFromContext(networkSettings.getContext(), R.string.error_please_try_again);
                    UiThread.runOnUiThread(BackPressRunnable.create(networkSettings));
                }
                else
                {
                    // The parsed object stays usable after the try block closes the response. On
                    // success, showStatus, which changes the item list, is posted to the UI thread
                    // with it.
                    final Hub.NetworkStatusResponse statusResponse = GlobalContext.gson.fromJson(bodyString, Hub.NetworkStatusResponse.class);
                    // The hub can answer with HTTP success yet report failure in the body. That
                    // case shows the hub's error text and leaves the screen.
                    if(!statusResponse.success)
                    {
                        ToastUtils.showToastText(networkSettings.getContext(), statusResponse.error);
                            AppLog.warn("Loading error: " + statusResponse.error);
                        UiThread.runOnUiThread(BackPressRunnable.create(networkSettings));
                    }
                    else
                        UiThread.runOnUiThread(() -> networkSettings.showStatus(statusResponse));
                }
            }
            else
            {
                ToastUtils.showToastFromContext(networkSettings.getContext(), R.string.error_please_try_again);
                UiThread.runOnUiThread(BackPressRunnable.create(networkSettings));
            }
        }
        catch(Exception e)
        {
                // Any exception, including a JSON parse error, gets the generic error toast and
                // the same back navigation.
                AppLog.warn(e);
            ToastUtils.showToastFromContext(networkSettings.getContext(), R.string.error_please_try_again);
            UiThread.runOnUiThread(BackPressRunnable.create(networkSettings));
        }
    }
}
