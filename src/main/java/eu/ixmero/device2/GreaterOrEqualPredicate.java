/*
 * Shared stateless predicate that is true when a compareTo result is zero or positive;
 * isGreaterOrEqualTo uses it, so state 25 against "25" gives 0 and true.
 */
package eu.ixmero.device2;

import eu.ixmero.functional.Function;

final class GreaterOrEqualPredicate implements Function<Integer, Boolean> {
    private static final GreaterOrEqualPredicate INSTANCE
            = new GreaterOrEqualPredicate();

    private GreaterOrEqualPredicate() {
    }

    public static Function<Integer, Boolean> getInstance() {
        return INSTANCE;
    }

    @Override
    public Boolean apply(Integer comparatorResult) {
        return comparatorResult >= 0;
    }
}
