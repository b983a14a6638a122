/*
 * A stateless singleton predicate mapping an int comparison result to true only when it is
 * positive, that is, strictly greater.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.functional.Function;

final class GreaterThanComparator implements Function {

    private static final GreaterThanComparator INSTANCE = new GreaterThanComparator();
    private GreaterThanComparator() {}
    public static Function getInstance() {
        return INSTANCE;
    }
    
    @Override
    public Object apply(Object t) {
        return ((int) t) > 0;
    }

}
