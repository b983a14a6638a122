/*
 * A Runnable that setPaused(true) runs through TaskRunner when a trends client exists. It passes
 * that client and the controller's hashCode, with true, to Http.cancelCalls.
 */
package eu.ixmero.controller.action.cloud;

import eu.ixmero.cloudaccess.Http;

final class ClearTrendsHttpClientTask implements Runnable {
    private final BaseCloudController controller;

    private ClearTrendsHttpClientTask(BaseCloudController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        Http.cancelCalls(controller.trendsHttpClient, controller.hashCode(), true);
    }

    public static Runnable create(BaseCloudController controller) {
        return new ClearTrendsHttpClientTask(controller);
    }
}
