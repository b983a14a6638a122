/*
 * Singleton predicate that passes an enabled AnalogDeviceValue; AnalogGroup.isEnabled uses it to
 * require that all children are enabled. Any other object type fails the cast.
 */
package eu.ixmero.device.advanced;

import eu.ixmero.device2.AnalogDeviceValue;

import org.apache.commons.collections4.Predicate;

final class EnabledPredicate implements Predicate {
    private static final EnabledPredicate INSTANCE = new EnabledPredicate();

    private EnabledPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean evaluate(Object object) {
        return ((AnalogDeviceValue) object).isEnabled();
    }
}
