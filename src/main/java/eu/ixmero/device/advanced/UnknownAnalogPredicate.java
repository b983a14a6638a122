/*
 * Singleton predicate passing an AnalogDeviceValue that is disabled or has a known bound value, so
 * matching all children means every enabled child is known.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device2.AnalogDeviceValue;

import org.apache.commons.collections4.Predicate;

final class UnknownAnalogPredicate implements Predicate {
    private static final UnknownAnalogPredicate INSTANCE = new UnknownAnalogPredicate();

    private UnknownAnalogPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(Object object) {
        return !((AnalogDeviceValue) object).isEnabled() || ((AnalogDeviceValue) object).getBoundValue().isKnown();
    }
}
