/*
 * Mapper from Void that ignores its input and returns the collection built by the static
 * MainActivity.collectVisibleItems for the stored activity.
 */
package eu.ixmero.app.android.activities;

import eu.ixmero.device2.BaseDevice;
import eu.ixmero.generic.Mapper;

import java.util.Collection;

final class MainResultFunction implements Mapper<Collection<BaseDevice<?>>, Void> {

    private final MainActivity main;

    MainResultFunction(final MainActivity main) {
        this.main = main;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Collection<BaseDevice<?>> map(final Void notUsed) {
        return MainActivity.collectVisibleItems(this.main);
    }
}
