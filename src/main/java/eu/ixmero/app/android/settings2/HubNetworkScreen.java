/*
 * Shows the state of one hub network interface and the actions that change it. The constructor
 * lists only a loading placeholder. Each onResume starts a StatusLoadTask on a new thread, which
 * fetches the status and hands it to showStatus on the UI thread. showStatus swaps in a summary
 * item plus action items, and those items take networkName, hubInfo, headers and httpClient from
 * this screen for their own requests.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.LinkPreference;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.app.android.support.ToastUtils;
import eu.ixmero.app.android.support.UiThread;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.hub.Hub;

import java.util.Map;

import okhttp3.OkHttpClient;

public final class HubNetworkScreen extends BackStackScreen
{
    /**
     * Serves as the path segment of the hub's network API and also picks the layout. "wan" gets
     * the ethernet title, and "wwan" gets the Wi-Fi client title and items. Any other value gets
     * the Wi-Fi title without the Wi-Fi items.
     */
    final String networkName;
    final Hub.Info hubInfo;
    /**
     * Sent with every request shown here, by the status task and by all action items.
     */
    final Map<String, String> headers;

    public HubNetworkScreen(final Context context, final int level, final Hub.Info hubInfo, final Map<String, String> headers, final String networkName)
    {
        super(context, level);
        this.hubInfo = hubInfo;
        this.headers = headers;
        this.networkName = networkName;

        // Loading placeholder. Clicks on it do nothing, and it stays in the list if showStatus
        // returns early.
        addItem(new SettingsItem(getContext())
            {
                @Override
                public String getTitleString()
                {
                    return getResourceString(R.string.loading_please_wait);
                }

                @Override
                public void onClick(final View view)
                {
                    // do nothing
                }

                @Override
                public int getIconResource()
                {
                    return R.raw.wait;
                }

                @Override
                public String getSummary()
                {
                    return null;
                }
            }
        );
    }

    @Override
    public int getTitleResource()
    {
        // Returns 0 instead of a resource id; getTitleString supplies the title.
        return 0;
    }

    @Override
    public String getTitleString()
    {
        if(networkName.equals("wan"))
            return getResourceString(R.string.ethernet);
        else
            return getResourceString(R.string.wifi_client);
    }

    final String getResourceString(final int id)
    {
        return getContext().getString(id);
    }

    /**
     * One static client shared by the status task and all action items, created once when the
     * class loads.
     */
    static final OkHttpClient httpClient = Http.createClient(false, true, true, false, false, 5000, 5000);

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so coming back to this screen reloads the status from the hub.
        new Thread(StatusLoadTask.create(this)).start();
    }

    // replaces the loading item with the current settings and the available actions
    void showStatus(final Hub.NetworkStatusResponse status)
    {
        // A Wi-Fi client with power off stops here with a toast and a posted RefreshTask. The list
        // is not cleared, so only the loading item remains.
        if(networkName.equals("wwan") && !status.result.power)
        {
            ToastUtils.showToastFromContext(getContext(), R.string.wifi_is_disabled);
            UiThread.runOnUiThread(RefreshTask.create(this));
            return;
        }

        clearItems();
        addItem(new SettingsItem(getContext())
            {
                @Override
                public int getIconResource()
                {
                    // For Wi-Fi, enabled and up shows a signal-strength icon, enabled but down
                    // shows a cancel icon, and disabled shows an off icon. Other networks show
                    // only link up or down.
                    if(networkName.equals("wwan"))
                    {
                        if(status.result.enabled)
                        {
                            if(status.result.up)
                                return NetworkSetupPage.getWifiStrengthIcon(status.result.getSignal());
                            return R.raw.wifi_cancel;
                        }
                        return R.raw.wifi_off;
                    }
                    if(status.result.up)
                        return R.raw.lan_connect;
                    return R.raw.lan_disconnect;
                }

                @Override
                public String getTitleString()
                {
                    return getResourceString(R.string.current_settings);
                }

                @Override
                public String getSummary()
                {
                    String summary = "";
                    if(networkName.equals("wwan"))
                    {
                        summary += getResourceString(R.string.client) + ": " + (status.result.enabled ? getResourceString(R.string.enabled) : getResourceString(R.string.disabled));
                        summary += "\n" + getResourceString(R.string.status) + ": " + getResourceString(status.result.up ? R.string.connected : R.string.not_connected);
                        summary += "\n" + getResourceString(R.string.network) + ": " + (status.result.ssid == null ? "-" : status.result.ssid);
                        summary += "\n" + getResourceString(R.string.signal_strength) + ": " + (status.result.getSignal() == null ? "-" : status.result.getSignal() + " dBm") + "\n";
                    }
                    summary += getResourceString(R.string.dhcp) + ": " + (status.result.proto.equals("dhcp") ? getResourceString(R.string.enabled) : getResourceString(R.string.disabled));
                    summary += "\n" + getResourceString(R.string.ip) + ": " + (status.result.ipaddr != null && !status.result.ipaddr.isEmpty() ? status.result.ipaddr + "/" + status.result.netmask : "-");
                    summary += "\n" + getResourceString(R.string.gateway) + ": " + (status.result.gateway != null && !status.result.gateway.isEmpty() ? status.result.gateway : "-");
                    summary += "\n" + getResourceString(R.string.dns) + ": ";
                    if(status.result.dns != null && !status.result.dns.isEmpty())
                    {
                        for(int i = 0; i < status.result.dns.size(); i++)
                        {
                            if(i > 0)
                                summary += " ";

                            summary += status.result.dns.get(i);
                        }
                    }
                    else
                        summary += "-";
                    return summary;
                }

                @Override
                public void onClick(final View view)
                {
                    // do nothing
                }
            }
        );

        if(networkName.equals("wwan"))
        {
            addItem(new LinkPreference(getContext(), R.raw.wifi_add, getResourceString(R.string.connect_as_wifi_client), null, "hub-wifi-list")
                {
                    @Override
                    public void onClick(final View view)
                    {
                        // A fresh WifiScanPage one level deeper is registered under the key this
                        // LinkPreference was built with, before super.onClick runs. The key then
                        // holds a page built with the current hub info and headers.
                        PageRegistry.putPage("hub-wifi-list", new WifiScanPage(getContext(), HubNetworkScreen.this.getDepth() + 1, hubInfo, headers));
                        super.onClick(view);
                    }
                }
            );
            // Disconnect is offered only while the client is enabled, and DHCP activation only
            // when proto is not already "dhcp". Static IP editing is always offered.
            if(status.result.enabled)
                addItem(new WifiClientDisconnectItem(this, getContext()));
        }
        if(!status.result.proto.equals("dhcp"))
            addItem(new DhcpActivateItem(this, getContext()));
        addItem(new StaticIpItem(this, getContext(), status));
    }
}
