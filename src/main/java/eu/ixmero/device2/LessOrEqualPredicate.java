/*
 * Shared stateless predicate that is true for a zero or negative compareTo result; isLessOrEqualTo
 * uses it, so equal values give true.
 */
package eu.ixmero.device2;

import eu.ixmero.functional.Function;

final class LessOrEqualPredicate implements Function<Integer, Boolean> {
    private static final LessOrEqualPredicate INSTANCE = new LessOrEqualPredicate();

    private LessOrEqualPredicate() {
    }

    public static Function<Integer, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean apply(Integer comparatorResult) {
        return comparatorResult <= 0;
    }
}
