package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for the unserved chart library's chart view: holds the data, axes, legend,
 * description and marker, handles touch (highlight, drag, zoom) and leaves the drawing of the
 * data to its subclass. Drawing uses Android's own {@link Canvas} and {@link Paint}.
 */
public abstract class Chart<T extends LineData> extends View {

    /** The paint of the text shown while the chart has no data. */
    public static final int PAINT_INFO = 7;

    protected T data;
    protected String noDataText = "No chart data available.";
    protected final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected MarkerView marker;
    protected Highlight highlighted;
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected int maxVisibleValueCount = 100;
    protected boolean keepPositionOnRotation;
    protected boolean touchEnabled = true;
    protected boolean dragEnabled = true;
    protected boolean scaleEnabled = true;
    protected boolean highlightPerDragEnabled = true;
    protected boolean pinchZoom;
    protected float dragDecelerationFrictionCoef = 0.9f;
    /** Visible share of the x range (1 = all) and the left end of the visible part (0..1). */
    protected float scaleX = 1f;
    protected float startFraction;
    /** Share of each data set drawn, raised from 0 to 1 by {@link #animateX(int)}. */
    protected float phaseX = 1f;
    private float lastTouchX;
    private final ValueFormatter defaultValueFormatter = new ValueFormatter() { };

    public Chart(Context context) {
        super(context);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        axisRight.setEnabled(true);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data and the highlight; the no-data text shows again. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        infoPaint.setColor(color);
    }

    /** @return the paint named by which ({@link #PAINT_INFO}), or null */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public ValueFormatter getDefaultValueFormatter() {
        return defaultValueFormatter;
    }

    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setKeepPositionOnRotation(boolean keep) {
        this.keepPositionOnRotation = keep;
    }

    /** Extra space around the content, in dp (negative values take space away). */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f));
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** Zooms in on the x axis by 1.4 around the centre of the visible part. */
    public void zoomIn() {
        zoomBy(1.4f);
    }

    /** Zooms out on the x axis by 1.4, down to showing everything. */
    public void zoomOut() {
        zoomBy(1 / 1.4f);
    }

    private void zoomBy(float factor) {
        if (!scaleEnabled) {
            return;
        }
        float centre = startFraction + scaleX / 2;
        scaleX = Math.min(1f, scaleX / factor);
        startFraction = Math.max(0f, Math.min(1f - scaleX, centre - scaleX / 2));
        invalidate();
    }

    /** Draws the data sets from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (Float) a.getAnimatedValue();
            invalidate();
        });
        phaseX = 0f;
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        drawChart(canvas);
    }

    /** Draws axes, data, legend, description and marker; the chart has data. */
    protected abstract void drawChart(Canvas canvas);

    /** @return the entry nearest to the touched x, as a highlight, or null */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** @return the entry a highlight points at, or null */
    protected Entry getEntryForHighlight(Highlight highlight) {
        if (data == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
        for (Entry entry : set.getEntries()) {
            if (entry.getX() == highlight.getX() && entry.getY() == highlight.getY()) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        RectF content = viewPortHandler.getContentRect();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                highlighted = getHighlightByTouchPoint(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastTouchX;
                lastTouchX = event.getX();
                if (dragEnabled && scaleX < 1f && content.width() > 0) {
                    startFraction = Math.max(0f,
                            Math.min(1f - scaleX, startFraction - dx / content.width() * scaleX));
                }
                if (highlightPerDragEnabled) {
                    highlighted = getHighlightByTouchPoint(event.getX(), event.getY());
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
