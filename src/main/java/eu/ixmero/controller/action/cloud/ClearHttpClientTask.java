package eu.ixmero.controller.action.cloud;

import eu.ixmero.cloudaccess.Http;

/**
 * Cancels calls on the controller's main client, keyed by the controller's hashCode. It runs
 * through TaskRunner, off the caller's thread.
 */
final class ClearHttpClientTask implements Runnable {
    private final BaseCloudController controller;

    private ClearHttpClientTask(BaseCloudController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        Http.cancelCalls(controller.httpClient, controller.hashCode(), true);
    }

    public static Runnable create(BaseCloudController controller) {
        return new ClearHttpClientTask(controller);
    }
}
