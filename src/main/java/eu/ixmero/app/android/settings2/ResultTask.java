/*
 * Runnable that defers a call to activateDhcp on one DhcpActivateItem until run is invoked, on
 * whatever thread executes it.
 */
package eu.ixmero.app.android.settings2;

final class ResultTask implements Runnable {
    private final DhcpActivateItem owner;

    private ResultTask(DhcpActivateItem dhcpActivateItem) {
        this.owner = dhcpActivateItem;
    }

    public static Runnable create(DhcpActivateItem dhcpActivateItem) {
        return new ResultTask(dhcpActivateItem);
    }

    @Override public final void run() {
        this.owner.activateDhcp();
    }
}
