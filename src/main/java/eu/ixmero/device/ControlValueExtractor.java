/*
 * A shared, stateless Transformer that maps a BaseDevice to DeviceGroup.getControlValue of that
 * device. Any other kind of input fails the cast in transform.
 */
package eu.ixmero.device;

import eu.ixmero.device2.BaseDevice;

import org.apache.commons.collections4.Transformer;

final class ControlValueExtractor implements Transformer {
    private static final ControlValueExtractor INSTANCE = new ControlValueExtractor();

    private ControlValueExtractor() {
    }

    public static Transformer getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object transform(Object o) {
        return DeviceGroup.getControlValue((BaseDevice) o);
    }
}
