package eu.ixmero.app.android.views.widgets;

/**
 * Clears the owner's picture after its SVG could not be rendered.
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
        this.owner.clearPicture();
    }
}
