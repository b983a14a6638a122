/*
 * A stateless singleton predicate mapping an int comparison result to true only when it is
 * negative, that is, strictly less.
 */
package eu.ixmero.menu.entries;

import eu.ixmero.functional.Function;

final class LessThanComparator implements Function {

    private static final LessThanComparator INSTANCE = new LessThanComparator();
    private LessThanComparator() {}
    public static Function getInstance() {
        return INSTANCE;
    }
    
    @Override
    public Object apply(Object t) {
        return ((int) t) < 0;
    }

}
