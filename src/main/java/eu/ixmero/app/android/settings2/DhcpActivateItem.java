/*
 * Switches one hub network interface to DHCP from a settings list entry. A click starts a
 * background thread that sends a GET to the hub's per-network dhcp endpoint, using the screen's
 * address, headers and shared HTTP client. The JSON reply is parsed into Hub.Response and a toast
 * reports the outcome. On every path, errors included, a back navigation of the owning screen is
 * then posted to the UI thread.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.util.AppLog;

import java.io.IOException;

import okhttp3.Response;

final class DhcpActivateItem extends SettingsItem
{
    /**
     * Owning screen: it supplies the hub address, network name, request headers and string lookup,
     * and it is the screen popped after the request ends.
     */
    final HubNetworkScreen screen;

    DhcpActivateItem(final HubNetworkScreen screen, final Context context)
    {
        super(context);
        this.screen = screen;
    }

    @Override
    public String getTitleString()
    {
        return screen.getResourceString(R.string.acitvate_dhcp);
    }

    @Override
    public void onClick(final View view)
    {
        // The request is blocking network I/O, which Android does not allow on the main thread, so
        // each click runs it on a fresh thread.
        new Thread(this::activateDhcp).start();
    }

    void activateDhcp()
    {
        // Try-with-resources closes the response on every branch. A null response is handled below
        // as a timeout, and any exception, including a JSON parse failure, falls to the catch.
        try(final Response response = Http.sendRequest("GET", "http://" + screen.hubInfo.address + ":8080/api/network/" + screen.networkName + "/dhcp", null, screen.headers, HubNetworkScreen.httpClient))
        {
            if(response == null)
            {
                ToastUtils.showToastFromContext(getContext(), R.string.connection_timeout);
                UiThread.runOnUiThread(BackPressRunnable.create(screen));
            }
            else if(response.isSuccessful())
            {
                final String bodyString = Http.readBody(response);
                AppLog.info(bodyString);
                if(bodyString == null)
                {
                    ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
                    UiThread.runOnUiThread(BackPressRunnable.create(screen));
                }
                else
                {
                    final Hub.Response result = GlobalContext.gson.fromJson(bodyString, Hub.Response.class);
                    // The hub can return HTTP success and still report failure in the body. Its
                    // own flag picks the toast: a fixed message on success, or the reply's error
                    // text on failure.
                    if(result.success)
                    {
                        ToastUtils.showToastFromContext(getContext(), R.string.success_connection_changed);
                        UiThread.runOnUiThread(BackPressRunnable.create(screen));
                    }
                    else
                    {
                        ToastUtils.showToastText(getContext(), result.error);
                        AppLog.warn("Setting DHCP error: " + result.error);
                        UiThread.runOnUiThread(BackPressRunnable.create(screen));
                    }
                }
            }
            else
            {
                ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
                UiThread.runOnUiThread(BackPressRunnable.create(screen));
            }
        }
        catch(Exception e)
        {
            AppLog.warn(e);
            ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
            UiThread.runOnUiThread(BackPressRunnable.create(screen));
        }
    }

    @Override
    public int getIconResource()
    {
        return R.raw.auto;
    }

    @Override
    public String getSummary()
    {
        return null;
    }
}
