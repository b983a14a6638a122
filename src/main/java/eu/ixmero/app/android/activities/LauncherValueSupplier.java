/*
 * Shared, stateless Supplier whose get returns LauncherActivity.blockBack on each call, so the
 * value is read fresh every time rather than cached.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.functional.Supplier;

final class LauncherValueSupplier implements Supplier<Boolean> {

    private static final LauncherValueSupplier instance = new LauncherValueSupplier();

    private LauncherValueSupplier() {
        super();
    }

    public static Supplier<Boolean> instance() {
        return LauncherValueSupplier.instance;
    }

    @Override
    public final Boolean get() {
        return LauncherActivity.blockBack();
    }
}
