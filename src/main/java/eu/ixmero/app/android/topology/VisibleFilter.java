/*
 * Collections predicate that keeps only devices whose isVisible() is true; renderGroup applies it
 * after shortcuts are unwrapped. An argument that is not an AbstractDevice throws
 * ClassCastException.
 */
package eu.ixmero.app.android.topology;

import eu.ixmero.device.AbstractDevice;

import org.apache.commons.collections4.Predicate;

final class VisibleFilter implements Predicate {

    private static final VisibleFilter INSTANCE = new VisibleFilter();

    private VisibleFilter() {
        super();
    }

    public static Predicate instance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(final Object object) {
        return ((AbstractDevice)object).isVisible();
    }

}
