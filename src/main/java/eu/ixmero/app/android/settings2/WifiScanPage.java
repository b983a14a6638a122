/*
 * Screen that lists the Wi-Fi networks a hub can see, so one can be chosen to join. It starts with
 * a single placeholder row, and every onResume starts a thread running WifiScanTask, which queries
 * the hub and posts a WifiScanTask2 carrying a successful response to the UI thread.
 * handleWifiScanResponse replaces all rows with one WifiItemDialogController for each qualifying
 * network. The hub info, headers and static client are read by those rows and by the scan task.
 */
package eu.ixmero.app.android.settings2;

import android.content.Context;
import android.view.View;

import eu.ixmero.app.R;
import eu.ixmero.app.android.settings.SettingsItem;
import eu.ixmero.cloudaccess.Http;
import eu.ixmero.hub.Hub;

import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;

public final class WifiScanPage extends BackStackScreen {
    /**
     * Shared by this page's scan request and its rows' join requests; created once when the class
     * loads.
     */
    static OkHttpClient httpClient = Http.createClient(false, true, true, false, false, 5000, 30000);
    Map<String, String> headers;
    Hub.Info info;

    public WifiScanPage(Context context, int depth, Hub.Info info, Map<String, String> headers) {
        super(context, depth);
        this.info = info;
        this.headers = headers;
        addItem(new SettingsItem(getContext()) {
            @Override public final String getTitleString() {
                return WifiScanPage.super.getContext().getString(R.string.scanning_please_wait);
            }

            @Override public final int getIconResource() {
                return R.raw.wait;
            }

            @Override public final String getSummary() {
                return null;
            }

            @Override public final void onClick(View view) {
            }
        });
    }

    @Override
    public final int getTitleResource() {
        return 0;
    }

    @Override
    public final String getTitleString() {
        return this.info.name;
    }

    @Override public final void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the page starts a fresh scan, and the network call
        // stays off the UI thread.
        new Thread(WifiScanTask.create(this)).start();
    }

    static int compareWifiItems(Hub.WifiItem first, Hub.WifiItem second) {
        // Arguments are swapped to sort strongest first: comparing -50 with -70 gives
        // (-70).compareTo(-50), which is negative, so -50 comes first.
        return second.getSignal().compareTo(first.getSignal());
    }

    // Lists visible PSK networks above -85 dBm, strongest first.
    static void handleWifiScanResponse(WifiScanPage page, Hub.WifiScanResponse response) {
        // Removes the placeholder and any earlier results first, so a repeated scan does not
        // duplicate rows.
        page.clearItems();
        // Sorts the response's own list in place before filtering.
        Collections.sort(response.result, WifiScanPage::compareWifiItems);
        for (Hub.WifiItem item : response.result) {
            // A signal of -84 passes and -86 is dropped; an item is also kept only if its SSID is
            // non-null and non-empty and its encryption is enabled with an authentication string
            // containing "psk".
            if (item.getSignal().intValue() >= -85) {
                if (item.ssid != null && !item.ssid.isEmpty()) {
                    if (item.encryption != null && item.encryption.enabled && item.encryption.authentication != null
                            && item.encryption.authentication.contains("psk")) {
                        page.addItem(new WifiItemDialogController(page, page.getContext(), item));
                        continue;
                    }
                    continue;
                }
            }
        }
    }
}
