package eu.ixmero.app.android.views.widgets;

import android.view.View;

/**
 * Applies a visibility value computed beforehand to any view. It is queued so the change happens
 * on the UI thread.
 */
final class ViewVisibilitySetter implements Runnable {

    private final View view;
    private final int visibility;

    private ViewVisibilitySetter(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    public static Runnable createVisibilitySetter(View view, int visibility) {
        return new ViewVisibilitySetter(view, visibility);
    }

    @Override
    public void run() {
        view.setVisibility(visibility);
    }
}
