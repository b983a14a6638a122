/*
 * A shared Predicate that accepts an AbstractDevice when DeviceGroup.isTargetEnabled returns true
 * for it. Any argument that is not an AbstractDevice fails the cast.
 */
package eu.ixmero.device;

import org.apache.commons.collections4.Predicate;

final class TargetEnabledPredicate implements Predicate {
    private static final TargetEnabledPredicate INSTANCE = new TargetEnabledPredicate();

    private TargetEnabledPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(final Object object) {
        return DeviceGroup.isTargetEnabled((AbstractDevice) object);
    }
}
