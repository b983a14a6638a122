/*
 * Runnable that holds a scan page and a Wi-Fi scan response, and passes both to
 * WifiScanPage.handleWifiScanResponse when run.
 */
package eu.ixmero.app.android.settings2;

import eu.ixmero.hub.Hub;

final class WifiScanTask2 implements Runnable {

    private final WifiScanPage controller;
    private final Hub.WifiScanResponse response;

    private WifiScanTask2(WifiScanPage controller, Hub.WifiScanResponse response) {
        this.controller = controller;
        this.response = response;
    }

    public static Runnable create(WifiScanPage controller, Hub.WifiScanResponse response) {
        return new WifiScanTask2(controller, response);
    }

    @Override
    public final void run() {
        // The captured response is handled once per run call; running the task twice handles the
        // same response again.
        WifiScanPage.handleWifiScanResponse(this.controller, response);
    }
}
