package eu.ixmero.app.android.settings2;

final class ResultTask implements Runnable {
    private final HubNetworkScreen.DhcpActivateItem owner;

    private ResultTask(HubNetworkScreen.DhcpActivateItem dhcpActivateItem) {
        this.owner = dhcpActivateItem;
    }

    public static Runnable create(HubNetworkScreen.DhcpActivateItem dhcpActivateItem) {
        return new ResultTask(dhcpActivateItem);
    }

    @Override public final void run() {
        HubNetworkScreen.DhcpActivateItem.access$3300(this.owner);
    }
}
