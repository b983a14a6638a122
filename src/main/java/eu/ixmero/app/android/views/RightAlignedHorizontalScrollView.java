/*
 * A horizontal scroll view that, after every layout pass, scrolls as far right as possible so the
 * right end of its content stays visible.
 */
package eu.ixmero.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 *
 * Scroll view that keeps the view aligned to the right
 *
 */
public class RightAlignedHorizontalScrollView extends HorizontalScrollView{

    public RightAlignedHorizontalScrollView(Context context) {
        super(context);
    }

    public RightAlignedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightAlignedHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first child's full measured width is passed as the target, and HorizontalScrollView
        // clamps it to the furthest right scroll position. This needs at least one child.
        this.scrollTo(this.getChildAt(0).getMeasuredWidth(), 0);
    }
}
