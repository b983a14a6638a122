/*
 * Shared stateless predicate that is true only for a negative compareTo result; isLessThan uses
 * it, so equal values give false.
 */
package eu.ixmero.device2;

import eu.ixmero.functional.Function;

final class LessThanPredicate implements Function<Integer, Boolean> {
    private static final LessThanPredicate INSTANCE = new LessThanPredicate();

    private LessThanPredicate() {
    }

    public static Function<Integer, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean apply(Integer comparatorResult) {
        return comparatorResult < 0;
    }
}
