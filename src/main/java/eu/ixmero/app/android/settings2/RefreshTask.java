/*
 * Runnable that calls onBackPressed on the activity hosting a HubNetworkScreen; the screen's
 * context must be an Activity, or the cast in run throws ClassCastException.
 */
package eu.ixmero.app.android.settings2;

final class RefreshTask implements Runnable {
    private final HubNetworkScreen owner;

    private RefreshTask(HubNetworkScreen hubNetworkScreen) {
        this.owner = hubNetworkScreen;
    }

    public static Runnable create(HubNetworkScreen hubNetworkScreen) {
        return new RefreshTask(hubNetworkScreen);
    }

    @Override public final void run() {
        ((android.app.Activity) this.owner.getContext()).onBackPressed();
    }
}
