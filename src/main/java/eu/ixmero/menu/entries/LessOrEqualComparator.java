/*
 * A stateless singleton predicate mapping an int comparison result to true when it is zero or
 * negative, that is, less or equal.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.functional.Function;

final class LessOrEqualComparator implements Function {

    private static final LessOrEqualComparator INSTANCE = new LessOrEqualComparator();
    private LessOrEqualComparator() {}
    public static Function getInstance() {
        return INSTANCE;
    }
    
    @Override
    public Object apply(Object t) {
        return ((int) t) <= 0;
    }

}
