/*
 * Configuration-change consumer that keeps one linear layout horizontal in landscape and vertical
 * in any other orientation, including portrait and undefined.
 */
package eu.ixmero.app.android.topology;

import android.content.res.Configuration;
import android.widget.LinearLayout;

import eu.ixmero.functional.Consumer;

final class OrientationListener implements Consumer {

    private final LinearLayout layout;

    private OrientationListener(LinearLayout layout) {
        this.layout = layout;
    }

    public static Consumer create(LinearLayout layout) {
        return new OrientationListener(layout);
    }

    @Override
    public final void accept(final Object object) {
        // The consumer is untyped, so an argument that is not a Configuration fails here with
        // ClassCastException.
        Configuration configuration = (Configuration) object;
        layout.setOrientation(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
