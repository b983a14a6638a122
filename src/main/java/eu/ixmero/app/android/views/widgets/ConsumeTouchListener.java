/*
 * Shares one stateless instance that hands the touched view to the widget's static touch handler;
 * the motion event is ignored, and the handler's result decides whether the touch is consumed.
 */
package eu.ixmero.app.android.views.widgets;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    private static final ConsumeTouchListener instance = new ConsumeTouchListener();

    private ConsumeTouchListener() {
    }

    public static View.OnTouchListener getInstance() {
        return instance;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return TrendsChartWidget.handleTouch(v);
    }
}
