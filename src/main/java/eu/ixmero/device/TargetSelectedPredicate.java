/*
 * A shared Predicate that accepts an AbstractDevice when DeviceGroup.isTargetSelected returns true
 * for it. Any argument that is not an AbstractDevice fails the cast.
 */
package eu.ixmero.device;

import org.apache.commons.collections4.Predicate;

final class TargetSelectedPredicate implements Predicate {
    private static final TargetSelectedPredicate INSTANCE = new TargetSelectedPredicate();

    private TargetSelectedPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(Object object) {
        return DeviceGroup.isTargetSelected((AbstractDevice) object);
    }
}
