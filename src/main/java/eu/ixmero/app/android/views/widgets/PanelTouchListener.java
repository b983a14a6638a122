/*
 * Forwards every touch event on the view to the owner's rememberTouch, and reports whatever that
 * returns to Android as whether the event was consumed.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.MotionEvent;
import android.view.View;

final class PanelTouchListener implements View.OnTouchListener {

    private final SvgWidgetView owner;

    private PanelTouchListener(SvgWidgetView owner) {
        this.owner = owner;
    }

    public static View.OnTouchListener create(SvgWidgetView owner) {
        return new PanelTouchListener(owner);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.owner.rememberTouch(event);
    }
}
