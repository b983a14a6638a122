/*
 * Base class for launcher screens: a vertical LinearLayout, centred horizontally, that fills the
 * width of a FrameLayout parent and keeps its hosting activity. Subclasses add content by wrapping
 * each view in a FrameLayout through the wrapView methods, which all end in wrapViewWithParams,
 * where positive sizes are read as dp. onVisibilityChanged and onBackPressed are hooks that do
 * nothing by default, and onBackPressed returns false.
 */
package eu.ixmero.app.android.launcher;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import eu.ixmero.app.android.activities.ScreensActivity;
import eu.ixmero.app.android.support.DisplayUtils;

public abstract class LauncherScreen extends LinearLayout {

    protected ScreensActivity getScreensActivity() {
        return screensActivity;
    }

    private ScreensActivity screensActivity;

    /**
     * Default wrapper width in dp, converted to pixels in wrapViewWithParams.
     */
    public static final int DEFAULT_WIDTH = 277;

    public LauncherScreen(ScreensActivity screensActivity) {
        super(screensActivity);
        this.screensActivity = screensActivity;
        FrameLayout.LayoutParams linRP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linRP.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(linRP);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setOrientation(LinearLayout.VERTICAL);
    }

    protected final FrameLayout wrapView(View view) {
        return wrapViewWithLayout(view, DEFAULT_WIDTH, null, null, null);
    }

    /**
     * The second argument is used only as a width in dp, not as a view id; e.g. 300 gives a 300 dp
     * wide wrapper.
     */
    protected final FrameLayout wrapViewWithId(View view, Integer width) {
        return wrapViewWithLayout(view, width, null, null, null);
    }

    protected final FrameLayout wrapViewWithWeight(View view, Integer width, Integer weight) {
        return wrapViewWithLayout(view, width, null, weight, null);
    }

    /**
     * Only width and weight are passed on; the height and gravity arguments are dropped, so these
     * wrappers get wrap-content height and no gravity.
     */
    private FrameLayout wrapViewWithLayout(View view, Integer width, Integer height, Integer weight, Integer gravity) {
        return wrapViewWithMargin(view, width, null, weight, null, null);
    }

    protected final FrameLayout wrapViewWithMargin(View view, Integer width, Integer height, Integer weight, Integer gravity, Integer margin) {
        // One margin value is applied to all four sides; a null margin leaves each side at its
        // default.
        return wrapViewWithParams(view, width, height, weight, gravity, margin, margin, margin, margin);
    }

    protected final FrameLayout wrapViewWithParams(View view, Integer width, Integer height, Integer weight, Integer gravity, Integer topMargin, Integer bottomMargin, Integer leftMargin, Integer rightMargin) {
        if (width == null) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (height == null) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // A null weight becomes 0, so the wrapper takes no extra space in the parent.
        if (weight == null) {
            weight = 0;
        }

        // positive sizes are given in dp, others are layout constants
        if (width > 0) {
            // E.g. width 277 is converted as 277 dp; WRAP_CONTENT and MATCH_PARENT are negative
            // constants and pass through unchanged.
            width = DisplayUtils.dimenToPixels(screensActivity, width, TypedValue.COMPLEX_UNIT_DIP);
        }
        if (height > 0) {
            height = DisplayUtils.dimenToPixels(screensActivity, height, TypedValue.COMPLEX_UNIT_DIP);
        }

        FrameLayout wrapper = new FrameLayout(screensActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, weight);

        if (gravity != null) {
            params.gravity = gravity;
        }
        // Margins are set as raw pixels, with no dp conversion like the sizes get.
        if (bottomMargin != null) {
            params.bottomMargin = bottomMargin;
        }
        if (topMargin != null) {
            params.topMargin = topMargin;
        }
        if (leftMargin != null) {
            params.leftMargin = leftMargin;
        }
        if (rightMargin != null) {
            params.rightMargin = rightMargin;
        }

        wrapper.setLayoutParams(params);
        wrapper.addView(view);
        return wrapper;
    }

    private LayoutInflater inflater;

    protected LayoutInflater getInflater() {
        // The inflater is created on first use and reused after that.
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public boolean onBackPressed() {
        return false;
    }
}
