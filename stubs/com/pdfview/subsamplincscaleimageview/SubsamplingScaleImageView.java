package com.pdfview.subsamplincscaleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pdfview library's image view (not served): shows a list of page bitmaps one
 * under the other, each scaled to the view's width, and scrolls them vertically with a drag.
 * Tells its listener when the pages are ready.
 */
public class SubsamplingScaleImageView extends View {
    private final List<Bitmap> pages = new ArrayList<>();
    private final GestureDetector gestures;
    private final Rect dst = new Rect();
    private OnImageEventListener listener;
    private int minimumTileDpi = 160;
    private int doubleTapZoomDpi = 160;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(0, Math.max(0, Math.min(getScrollY() + (int) dy, Math.max(0, contentHeight() - getHeight()))));
                return true;
            }
        });
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.listener = listener;
    }

    /**
     * Kept as given, where the library caps it at the screen's average dpi.
     */
    public void setMinimumTileDpi(int dpi) {
        minimumTileDpi = dpi;
    }

    /**
     * Only stored: this stub has no zoom at all, where the library zooms on double tap and pinch.
     */
    public void setDoubleTapZoomDpi(int dpi) {
        doubleTapZoomDpi = dpi;
    }

    protected int getMinimumTileDpi() {
        return minimumTileDpi;
    }

    /** Replaces the shown pages and reports them ready. */
    protected void setPages(List<Bitmap> bitmaps) {
        pages.clear();
        pages.addAll(bitmaps);
        scrollTo(0, 0);
        invalidate();
        if (listener != null) {
            listener.onReady();
        }
    }

    private int contentHeight() {
        int height = 0;
        for (Bitmap page : pages) {
            height += getWidth() * page.getHeight() / Math.max(1, page.getWidth());
        }
        return height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = 0;
        for (Bitmap page : pages) {
            final int height = getWidth() * page.getHeight() / Math.max(1, page.getWidth());
            dst.set(0, top, getWidth(), top + height);
            canvas.drawBitmap(page, null, dst, null);
            top += height;
        }
    }

    /**
     * The library's listener also reports image loading, load errors and preview release; this one
     * has only onReady.
     */
    public interface OnImageEventListener {
        void onReady();
    }

    /** Listener that does nothing until a callback is overridden. */
    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onReady() {
        }
    }
}
