/*
 * Applies one fixed visibility value to a header view when run. HeaderVisibilityUpdater builds
 * these with VISIBLE or GONE and queues them for the UI thread.
 */
package eu.ixmero.app.android.views.widgets;

final class HeaderVisibilitySetter implements Runnable {

    private final HeaderWidgetView header;
    private final int visibility;

    private HeaderVisibilitySetter(HeaderWidgetView header, int visibility) {
        this.header = header;
        this.visibility = visibility;
    }

    public static Runnable createVisibilitySetter(HeaderWidgetView view, int visibility) {
        return new HeaderVisibilitySetter(view, visibility);
    }

    @Override
    public void run() {
        header.setVisibility(visibility);
    }
}
