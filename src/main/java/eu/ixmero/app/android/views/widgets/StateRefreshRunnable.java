package eu.ixmero.app.android.views.widgets;

/**
 * Runnable form of SvgWidgetView.refreshState, bound to one owner.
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
        SvgWidgetView.refreshState(this.owner);
    }
}
