/*
 * Singleton Commons Collections predicate that passes an AnalogDeviceValue when it is enabled;
 * AnalogGroup uses it to check whether any child is enabled.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device2.AnalogDeviceValue;

import org.apache.commons.collections4.Predicate;

final class EnabledAnalogPredicate implements Predicate {
    private static final EnabledAnalogPredicate INSTANCE = new EnabledAnalogPredicate();

    private EnabledAnalogPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(Object object) {
        return ((AnalogDeviceValue) object).isEnabled();
    }
}
