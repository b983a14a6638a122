/*
 * Disconnects the hub from the Wi-Fi network it joined as a client, after the user confirms. A
 * click opens a yes/no dialog whose positive action goes to a ConfirmListener for this item.
 * startDisconnect then runs disconnect on a new thread, which sends a GET to the hub's Wi-Fi
 * client disconnect endpoint and reports the result with a toast.
 */
package eu.ixmero.app.android.settings2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.context.GlobalContext;
import eu.ixmero.hub.Hub;
import eu.ixmero.util.AppLog;

import java.io.IOException;

import okhttp3.Response;

final class WifiClientDisconnectItem extends SettingsItem
{
    final HubNetworkScreen screen;

    WifiClientDisconnectItem(final HubNetworkScreen screen, final Context context)
    {
        super(context);
        this.screen = screen;
    }

    @Override
    public String getTitleString()
    {
        return screen.getResourceString(R.string.disconnect_as_wifi_client);
    }

    @Override
    public void onClick(final View view)
    {
        final AnalogDialog.AnalogDialogBuilder builder = new AnalogDialog.AnalogDialogBuilder(getContext());
            // Only the positive button gets a listener here; the "no" label is set as neutral
            // text.
            builder.content(screen.getResourceString(R.string.do_you_really_want_to_disconnect_hub));
            builder.onPositive(new ConfirmListener(this));
            builder.positiveText(R.string.yes);
            builder.neutralText(R.string.no);
            builder.show();
    }

    void startDisconnect()
    {
        // The request is blocking network I/O, so it runs on a fresh thread rather than the main
        // thread.
        new Thread(this::disconnect).start();
    }

    void disconnect()
    {
        // Unlike the other requests on this screen, this endpoint path does not include the
        // network name.
        try(final Response response = Http.sendRequest("GET", "http://" + screen.hubInfo.address + ":8080/api/wifi/client/disconnect", null, screen.headers, HubNetworkScreen.httpClient))
        {
            // A null response falls into the same branch as an HTTP error code.
            if(response != null && response.isSuccessful())
            {
                final String bodyString = Http.readBody(response);
                AppLog.info(bodyString);
                if(bodyString == null)
                {
                    ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
                    // Back navigation casts the item's context to Activity and calls onBackPressed
                    // on the UI thread, so this item must be built with an Activity context.
                    UiThread.runOnUiThread(() -> ((Activity)getContext()).onBackPressed());
                }
                else
                {
                    final Hub.Response result = GlobalContext.gson.fromJson(bodyString, Hub.Response.class);
                    // A hub-reported failure only shows the error text and the screen stays open.
                    // Every other outcome goes back.
                    if(!result.success)
                        ToastUtils.showToastText(getContext(), result.error);
                    else
                    {
                        ToastUtils.showToastFromContext(getContext(), R.string.success_connection_changed);
                        UiThread.runOnUiThread(() -> ((Activity)getContext()).onBackPressed());
                    }
                }
            }
            else
            {
                ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
                UiThread.runOnUiThread(() -> ((Activity)getContext()).onBackPressed());
            }
        }
        catch(Exception e)
        {
            AppLog.warn(e);
            ToastUtils.showToastFromContext(getContext(), R.string.error_please_try_again);
            UiThread.runOnUiThread(() -> ((Activity)getContext()).onBackPressed());
        }
    }

    @Override
    public int getIconResource()
    {
        return R.raw.disconnect;
    }

    @Override
    public String getSummary()
    {
        return null;
    }
}
