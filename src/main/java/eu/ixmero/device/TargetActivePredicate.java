/*
 * A shared Predicate for collection filtering that accepts an AbstractDevice whose isAccessible()
 * is true. Any argument that is not an AbstractDevice fails the cast.
 */
package eu.ixmero.device;

import org.apache.commons.collections4.Predicate;

final class TargetActivePredicate implements Predicate {
    private static final TargetActivePredicate INSTANCE = new TargetActivePredicate();

    private TargetActivePredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean evaluate(final Object object) {
        return ((AbstractDevice) object).isAccessible();
    }

}
