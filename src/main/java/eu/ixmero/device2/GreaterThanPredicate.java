/*
 * Shared stateless predicate that is true only for a positive compareTo result; isGreaterThan uses
 * it, so equal values give false.
 */
package eu.ixmero.device2;

import eu.ixmero.functional.Function;

final class GreaterThanPredicate implements Function<Integer, Boolean> {
    private static final GreaterThanPredicate INSTANCE = new GreaterThanPredicate();

    private GreaterThanPredicate() {
    }

    public static Function<Integer, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean apply(Integer comparatorResult) {
        return comparatorResult > 0;
    }
}
