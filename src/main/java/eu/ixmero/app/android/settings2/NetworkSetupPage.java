/*
 * Per-hub settings screen with three rows: Ethernet WAN setup, Wi-Fi client setup, and changing
 * the hub's access point password. The two link rows register a fresh HubNetworkScreen under the
 * shared "hub-network-setup" key just before the link handles the click, differing only in the
 * mode string "wan" or "wwan". The password row opens an input dialog whose OK starts a
 * WifiPasswordTask on a new thread, and that task sends its request through this class's shared
 * HTTP client.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.dialogs.AnalogDialog.AnalogDialogBuilder;
import eu.ixmero.app.android.settings.LinkPreference;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.hub.Hub;

import java.util.Map;

import okhttp3.OkHttpClient;

public final class NetworkSetupPage extends BackStackScreen {
    /**
     * Shared by all instances and used by WifiPasswordTask for the password request; created once
     * when the class loads.
     */
    static OkHttpClient httpClient = Http.createClient(false, true, true, false, false, 5000, 5000);
    private Map<String, String> headers;
    private Hub.Info info;

    public NetworkSetupPage(Context context, int depth, Hub.Info info, Map<String, String> headers) {
        super(context, 1);
        this.info = info;
        this.headers = headers;
        addItem(new LinkPreference(getContext(), R.raw.ethernet, R.string.ethernet_wan, null, "hub-network-setup") {
            @Override public final void onClick(View view) {
                // The screen is registered before super.onClick so the link finds it under its
                // key; each click builds a new screen at this page's depth plus one.
                PageRegistry.putPage("hub-network-setup", new HubNetworkScreen(super.getContext(), NetworkSetupPage.super.getDepth() + 1, NetworkSetupPage.this.info, NetworkSetupPage.this.headers, "wan"));
                super.onClick(view);
            }
        });
        addItem(new LinkPreference(getContext(), R.raw.signal, R.string.wifi_client, null, "hub-network-setup") {
            @Override public final void onClick(View view) {
                // Same as the Ethernet row, except the new screen is created in "wwan" mode.
                PageRegistry.putPage("hub-network-setup", new HubNetworkScreen(super.getContext(), NetworkSetupPage.super.getDepth() + 1, NetworkSetupPage.this.info, NetworkSetupPage.this.headers, "wwan"));
                super.onClick(view);
            }
        });
        addItem(new SettingsItem(getContext()) {
            @Override public final String getTitleString() {
                return NetworkSetupPage.super.getContext().getString(R.string.hubs_wifi_ap_password);
            }

            @Override public final int getIconResource() {
                return R.raw.key_wireless;
            }

            @Override public final String getSummary() {
                return null;
            }

            @Override public final void onClick(View view) {
                // With autoDismiss off, OK leaves the dialog open so WifiPasswordTask decides when
                // to close it; the request runs on a new thread to keep network I/O off the UI
                // thread, and Cancel closes the dialog through CloseDialogListener.
                new AnalogDialogBuilder(getContext()).input(NetworkSetupPage.super.getContext().getString(R.string.enter_password), null, false, (materialDialog, charSequence) -> new Thread(WifiPasswordTask.create(NetworkSetupPage.this, charSequence, info, headers, materialDialog)).start()).title(R.string.new_access_point_password).autoDismiss(false).neutralText(R.string.cancel).onNeutral(CloseDialogListener.getInstance()).positiveText(R.string.ok).cancelable(true).canceledOnTouchOutside(false).show();
            }
        });
    }

    // Maps a signal level in dBm to an icon; a missing level counts as 0.
    public static int getWifiStrengthIcon(Integer num) {
        Integer level;
        // A null level becomes 0, which is at least -60 and so yields the full-strength icon.
        if (num == null) {
            level = 0;
        } else {
            level = num;
        }
        // Thresholds are tested from strongest down in 5 dB steps: -63 fails -60 but passes -65
        // and gets wifi_strength_3, while anything below -80, such as -85, falls through to the
        // alert icon.
        if (level >= -60) {
            return R.raw.wifi_strength_4;
        }
        if (level >= -65) {
            return R.raw.wifi_strength_3;
        }
        if (level >= -70) {
            return R.raw.wifi_strength_2;
        }
        if (level >= -75) {
            return R.raw.wifi_strength_1;
        }
        if (level >= -80) {
            return R.raw.wifi_strength_outline;
        }
        return R.raw.wifi_strength_alert_outline;
    }

    @Override
    public final int getTitleResource() {
        // Returns 0; getTitleString supplies the hub's name as the title instead.
        return 0;
    }

    @Override
    public final String getTitleString() {
        return this.info.name;
    }
}
