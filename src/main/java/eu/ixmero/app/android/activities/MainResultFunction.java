package eu.ixmero.app.android.activities;

import eu.ixmero.generic.Function;

/**
 * The mapped input is ignored; the result comes from the activity alone.
 */
final class MainResultFunction implements Function {

    private final MainActivity main;

    MainResultFunction(final MainActivity main) {
        this.main = main;
    }

    @Override
    public final Object map(final Object notUsed) {
        return MainActivity.collectVisibleItems(this.main);
    }
}
