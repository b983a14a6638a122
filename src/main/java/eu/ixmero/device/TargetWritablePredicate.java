/*
 * A shared Predicate that accepts an AbstractDevice when DeviceGroup.isTargetWritable returns true
 * for it. Any argument that is not an AbstractDevice fails the cast.
 */
package eu.ixmero.device;

import org.apache.commons.collections4.Predicate;

final class TargetWritablePredicate implements Predicate {
    private static final TargetWritablePredicate INSTANCE = new TargetWritablePredicate();

    private TargetWritablePredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(Object object) {
        return DeviceGroup.isTargetWritable((AbstractDevice) object);
    }
}
