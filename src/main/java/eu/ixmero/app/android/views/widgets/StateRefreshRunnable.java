package eu.ixmero.app.android.views.widgets;

/**
 * Clears the owner's picture when its widget has no SVG to show.
 */
final class StateRefreshRunnable implements Runnable {

    private final SvgWidgetView owner;

    private StateRefreshRunnable(SvgWidgetView owner) {
        this.owner = owner;
    }

    public static Runnable create(SvgWidgetView owner) {
        return new StateRefreshRunnable(owner);
    }

    @Override
    public final void run() {
        this.owner.clearPicture();
    }
}
