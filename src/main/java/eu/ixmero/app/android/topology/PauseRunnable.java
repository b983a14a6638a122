/*
 * Forwards a pause to the given view when it is a ListenerHost; any other view, including null, is
 * ignored.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

import eu.ixmero.app.android.views.ListenerHost;

final class PauseRunnable implements Runnable {

    private final View view;

    private PauseRunnable(View view) {
        this.view = view;
    }

    public static Runnable create(final View view) {
        return new PauseRunnable(view);
    }

    @Override
    public final void run() {
        if(view instanceof ListenerHost) {
            ((ListenerHost)view).onPause();
        }
    }
}
