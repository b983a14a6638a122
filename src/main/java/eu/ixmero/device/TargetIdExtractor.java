/*
 * A shared Transformer that maps an AbstractDevice to DeviceGroup.getTargetId of that device. Any
 * argument that is not an AbstractDevice fails the cast.
 */
package eu.ixmero.device;

import org.apache.commons.collections4.Transformer;

final class TargetIdExtractor implements Transformer {
    private static final TargetIdExtractor INSTANCE = new TargetIdExtractor();

    private TargetIdExtractor() {
    }

    public static Transformer getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object transform(Object o) {
        return DeviceGroup.getTargetId((AbstractDevice) o);
    }
}
