/*
 * Stateless, shared Predicate that keeps a device only when LauncherActivity.isDeviceVisible
 * accepts it.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.device2.BaseDevice;

import org.apache.commons.collections4.Predicate;

final class LauncherItemFilter implements Predicate {

    private static final LauncherItemFilter INSTANCE = new LauncherItemFilter();

    private LauncherItemFilter() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(Object device) {
        // Elements that are not BaseDevice instances throw ClassCastException here.
        return LauncherActivity.isDeviceVisible((BaseDevice) device);
    }
}
