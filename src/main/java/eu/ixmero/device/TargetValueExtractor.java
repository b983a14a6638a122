/*
 * A shared Transformer that maps an AbstractDevice to DeviceGroup.getTargetValue of that device.
 * Any argument that is not an AbstractDevice fails the cast.
 */
package eu.ixmero.device;

import org.apache.commons.collections4.Transformer;

final class TargetValueExtractor implements Transformer {
    private static final TargetValueExtractor INSTANCE = new TargetValueExtractor();

    private TargetValueExtractor() {
    }

    public static Transformer getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object transform(final Object object) {
        return DeviceGroup.getTargetValue((AbstractDevice) object);
    }
}
