package eu.ixmero.app.android.managers;

import org.apache.commons.collections4.Transformer;

/**
 * Maps a PairingRecord through extractApMacUid; any other input type throws ClassCastException.
 */
final class CastingTransformer implements Transformer {
    private static final CastingTransformer instance = new CastingTransformer();

    private CastingTransformer() {
    }

    public static Transformer getInstance() {
        return instance;
    }

    @Override
    public final Object transform(final Object input) {
        return ClimatixHelper.extractApMacUid((ClimatixHelper.PairingRecord) input);
    }
}
