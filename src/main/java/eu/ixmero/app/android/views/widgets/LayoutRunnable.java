package eu.ixmero.app.android.views.widgets;

/**
 * Runnable form of SvgWidgetView.relayout, bound to one owner view.
 */
final class LayoutRunnable implements Runnable {

    private final SvgWidgetView owner;

    private LayoutRunnable(SvgWidgetView owner) {
        this.owner = owner;
    }

    public static Runnable create(SvgWidgetView owner) {
        return new LayoutRunnable(owner);
    }

    @Override
    public final void run() {
        SvgWidgetView.relayout(this.owner);
    }
}
