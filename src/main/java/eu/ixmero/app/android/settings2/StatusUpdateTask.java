/*
 * Runnable that pairs a HubNetworkScreen with one network status response so that showStatus is
 * applied only when run executes; the response reference is stored as given, not copied.
 */
package eu.ixmero.app.android.settings2;

import eu.ixmero.hub.Hub;

final class StatusUpdateTask implements Runnable {
    private final HubNetworkScreen owner;
    private final Hub.NetworkStatusResponse response;

    private StatusUpdateTask(HubNetworkScreen hubNetworkScreen, Hub.NetworkStatusResponse response) {
        this.owner = hubNetworkScreen;
        this.response = response;
    }

    public static Runnable create(HubNetworkScreen hubNetworkScreen, Hub.NetworkStatusResponse response) {
        return new StatusUpdateTask(hubNetworkScreen, response);
    }

    @Override public final void run() {
        this.owner.showStatus(this.response);
    }
}
