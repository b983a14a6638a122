/*
 * A stateless singleton predicate mapping an int comparison result to true when it is zero or
 * positive, that is, greater or equal.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.functional.Function;

final class GreaterOrEqualComparator implements Function {

    private static final GreaterOrEqualComparator INSTANCE = new GreaterOrEqualComparator();
    private GreaterOrEqualComparator() {}
    public static Function getInstance() {
        return INSTANCE;
    }
    
    @Override
    public Object apply(Object t) {
        return ((int) t) >= 0;
    }

}
