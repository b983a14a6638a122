/*
 * Singleton Comparator for Hub.WifiItem values that defers the ordering to
 * WifiScanPage.compareWifiItems.
 */
package eu.ixmero.app.android.settings2;

import eu.ixmero.hub.Hub;

import java.util.Comparator;

final class WifiItemComparator implements Comparator {

    private static final WifiItemComparator INSTANCE = new WifiItemComparator();

    private WifiItemComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Comparator is raw, so an element that is not a WifiItem fails here with a
        // ClassCastException.
        return WifiScanPage.compareWifiItems((Hub.WifiItem) obj, (Hub.WifiItem) obj2);
    }
}
