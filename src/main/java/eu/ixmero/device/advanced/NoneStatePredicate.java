/*
 * Singleton predicate passing a StringValue whose status is NONE; StringGroup uses it to choose
 * NONE when its children's statuses differ.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.value.StringValue;
import eu.ixmero.value.ValueStatus;

import org.apache.commons.collections4.Predicate;

final class NoneStatePredicate implements Predicate {
    private static final NoneStatePredicate INSTANCE = new NoneStatePredicate();

    private NoneStatePredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(Object object) {
        return ((StringValue) object).getStatus() == ValueStatus.NONE;
    }
}
