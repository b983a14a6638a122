package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** Stand-in for the unserved chart library's view port: the rectangle the data is drawn in. */
public class ViewPortHandler {

    final RectF content = new RectF();

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public RectF getContentRect() {
        return content;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentBottom() {
        return content.bottom;
    }
}
