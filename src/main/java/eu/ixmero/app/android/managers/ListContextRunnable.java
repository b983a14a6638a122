/*
 * Runnable that defers ClimatixHelper.showControllerChooser so it can be posted or scheduled. The
 * item list, context and callback are stored when create is called and passed on unchanged when
 * run executes.
 */
package eu.ixmero.app.android.managers;

import android.content.Context;

import eu.ixmero.functional.Consumer;

import java.util.List;

final class ListContextRunnable implements Runnable {
    private final List items;
    private final Context context;
    private final Consumer callback;

    private ListContextRunnable(final List items, final Context context, final Consumer callback) {
        this.items = items;
        this.context = context;
        this.callback = callback;
    }

    public static Runnable create(final List items, final Context context, final Consumer callback) {
        return new ListContextRunnable(items, context, callback);
    }

    @Override
    public final void run() {
        ClimatixHelper.showControllerChooser(items, context, callback);
    }
}
