package eu.ixmero.app.android.activities;

import eu.ixmero.functional.Supplier;

/**
 * Stateless, so one shared instance serves every caller; each get() makes a fresh static call.
 */
final class LauncherValueSupplier implements Supplier {

    private static final LauncherValueSupplier instance = new LauncherValueSupplier();

    private LauncherValueSupplier() {
        super();
    }

    public static Supplier instance() {
        return LauncherValueSupplier.instance;
    }

    @Override
    public final Object get() {
        return LauncherActivity.access$4500();
    }
}
