package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.functional.Consumer;

/**
 * Wraps ClimatixHelper.showScanResults as a Runnable so it can be scheduled; context and
 * callback are fixed at creation.
 */
final class ContextRunnable implements Runnable {
    private final Context context;
    private final Consumer callback;

    private ContextRunnable(final Context context, final Consumer callback) {
        this.context = context;
        this.callback = callback;
    }

    public static Runnable create(final Context context, final Consumer callback) {
        return new ContextRunnable(context, callback);
    }

    @Override
    public final void run() {
        ClimatixHelper.showScanResults(context, callback);
    }
}
