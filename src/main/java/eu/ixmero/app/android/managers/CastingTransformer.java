package eu.ixmero.app.android.managers;

import org.apache.commons.collections4.Transformer;

/**
 * Maps a found PLC to its "host:port" text for the chooser dialog's list; any other input type
 * throws ClassCastException.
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
        return ((ClimatixHelper.PlcAddress) input).toString();
    }
}
