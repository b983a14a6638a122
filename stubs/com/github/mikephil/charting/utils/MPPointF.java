package com.github.mikephil.charting.utils;

/** Stand-in for the unserved chart library's float point (an x and y pair). */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
