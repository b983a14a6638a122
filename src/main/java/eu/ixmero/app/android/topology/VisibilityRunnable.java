/*
 * Applies a visibility value, fixed when the runnable is created, to one view when run.
 * updateVisibility computes the value first and queues this runnable on UiThread.
 */
package eu.ixmero.app.android.topology;

import android.view.View;

final class VisibilityRunnable implements Runnable {

    private final View view;

    private final int visibility;

    private VisibilityRunnable(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    public static Runnable create(final View view, final int visibility) {
        return new VisibilityRunnable(view, visibility);
    }

    @Override
    public final void run() {
        view.setVisibility(visibility);
    }

}
