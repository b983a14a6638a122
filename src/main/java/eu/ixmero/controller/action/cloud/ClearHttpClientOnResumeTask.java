/*
 * A Runnable that setAuthentication runs through TaskRunner when authentication drops. It passes
 * the controller's main client and hashCode, with true, to Http.cancelCalls.
 */
package eu.ixmero.controller.action.cloud;

import eu.ixmero.cloudaccess.Http;

final class ClearHttpClientOnResumeTask implements Runnable {
    private final BaseCloudController controller;

    private ClearHttpClientOnResumeTask(BaseCloudController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        Http.cancelCalls(controller.httpClient, controller.hashCode(), true);
    }

    public static Runnable create(BaseCloudController controller) {
        return new ClearHttpClientOnResumeTask(controller);
    }
}
