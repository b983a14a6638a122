package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Stand-in for the unserved chart library's line chart: draws each data set as a line through its
 * entries, with the left y axis, the x axis, the legend under the chart, the description and the
 * marker of the touched entry, on Android's {@link Canvas}.
 */
public class LineChart extends Chart<LineData> {

    /** Visible x range and y range of the last drawing. */
    private float fromX, toX, fromY, toY;

    public LineChart(Context context) {
        super(context);
    }

    private void applyText(ComponentBase component) {
        textPaint.setTypeface(component.getTypeface());
        textPaint.setTextSize(dp(component.getTextSize()));
        textPaint.setColor(component.getTextColor());
    }

    private float toPixelX(float x, RectF content) {
        return content.left + (x - fromX) / (toX - fromX) * content.width();
    }

    private float toPixelY(float y, RectF content) {
        return content.bottom - (y - fromY) / (toY - fromY) * content.height();
    }

    /**
     * When all y values are equal, the margins use the value's own size as the range (1 when it is
     * zero); the library instead widens the axis by 1 on each side before adding the margins.
     */
    private void computeRanges() {
        float[] bounds = data.getBounds();
        float rangeX = bounds[1] - bounds[0];
        if (rangeX == 0) {
            rangeX = 1;
        }
        fromX = bounds[0] + startFraction * rangeX;
        toX = fromX + scaleX * rangeX;
        float rangeY = bounds[3] - bounds[2];
        if (rangeY == 0) {
            rangeY = Math.abs(bounds[3]) > 0 ? Math.abs(bounds[3]) : 1;
        }
        fromY = bounds[2] - rangeY * axisLeft.getSpaceBottom() / 100f;
        toY = bounds[3] + rangeY * axisLeft.getSpaceTop() / 100f;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeRanges();
        List<LineDataSet> sets = data.getDataSets();

        // the content rectangle: room for the y labels at the left, the x labels and legend below
        applyText(axisLeft);
        float yLabelWidth = 0;
        int yCount = axisLeft.getLabelCount();
        // Labels sit at evenly spaced values from the bottom to the top of the range, both ends
        // included, as with a forced label count; the library picks rounded steps unless the count
        // is forced.
        for (int i = 0; i < yCount; i++) {
            float value = fromY + (toY - fromY) * i / (yCount - 1);
            yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(axisLeft.getFormattedLabel(value)));
        }
        float yLabelHeight = textPaint.getTextSize();
        applyText(xAxis);
        float xLabelHeight = xAxis.isEnabled() ? textPaint.getTextSize() + dp(xAxis.getYOffset()) : 0;
        applyText(legend);
        float legendLine = textPaint.getTextSize() * 1.4f;
        float legendHeight = !legend.isEnabled() ? 0
                : legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? legendLine * sets.size()
                : legendLine;
        legendHeight += legend.isEnabled() ? dp(legend.getYOffset()) : 0;
        float left = getPaddingLeft() + dp(extraLeft) + (axisLeft.isEnabled() ? yLabelWidth + dp(axisLeft.getXOffset()) : 0);
        float top = getPaddingTop() + dp(extraTop) + yLabelHeight / 2;
        float right = getWidth() - getPaddingRight() - dp(extraRight) - dp(5);
        float bottom = getHeight() - getPaddingBottom() - dp(extraBottom) - xLabelHeight - legendHeight;
        viewPortHandler.setContent(left, top, right, Math.max(top + 1, bottom));
        RectF content = viewPortHandler.getContentRect();

        // y axis: labels, grid lines and axis line
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1));
        // Only the left y axis is drawn, even though the chart enables the right one; the library
        // also draws an enabled right axis.
        if (axisLeft.isEnabled()) {
            applyText(axisLeft);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Grid and axis lines take the axis's text color; the library draws them in its
            // separate grid and axis-line colors.
            linePaint.setColor(axisLeft.getTextColor());
            for (int i = 0; i < yCount; i++) {
                float value = fromY + (toY - fromY) * i / (yCount - 1);
                float py = toPixelY(value, content);
                canvas.drawText(axisLeft.getFormattedLabel(value), content.left - dp(axisLeft.getXOffset()),
                        py + textPaint.getTextSize() / 3, textPaint);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(content.left, py, content.right, py, linePaint);
                }
            }
            if (axisLeft.isDrawAxisLineEnabled()) {
                canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
            }
        }

        // x axis: labels, grid lines and axis line
        if (xAxis.isEnabled()) {
            applyText(xAxis);
            linePaint.setColor(xAxis.getTextColor());
            int xCount = xAxis.getLabelCount();
            boolean bottomSide = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float labelY = bottomSide ? content.bottom + dp(xAxis.getYOffset()) + textPaint.getTextSize()
                    : content.top - dp(xAxis.getYOffset());
            for (int i = 0; i < xCount; i++) {
                float value = fromX + (toX - fromX) * i / (xCount - 1);
                float px = toPixelX(value, content);
                Paint.Align align = Paint.Align.CENTER;
                if (xAxis.isAvoidFirstLastClippingEnabled() && i == 0) {
                    align = Paint.Align.LEFT;
                } else if (xAxis.isAvoidFirstLastClippingEnabled() && i == xCount - 1) {
                    align = Paint.Align.RIGHT;
                }
                textPaint.setTextAlign(align);
                canvas.drawText(xAxis.getFormattedLabel(value), px, labelY, textPaint);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, content.top, px, content.bottom, linePaint);
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                float ay = bottomSide ? content.bottom : content.top;
                canvas.drawLine(content.left, ay, content.right, ay, linePaint);
            }
        }

        // data sets: a line through the entries, circles and values while few are visible
        int visible = 0;
        for (LineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                if (e.getX() >= fromX && e.getX() <= toX) {
                    visible++;
                }
            }
        }
        // Above this count circles are hidden as well as values; the library hides only the values
        // and still draws the circles.
        boolean drawDetails = visible <= maxVisibleValueCount;
        int saved = canvas.save();
        canvas.clipRect(content.left, content.top - dp(10), content.right, content.bottom);
        float lastX = fromX + (toX - fromX) * phaseX;
        for (LineDataSet set : sets) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                if (e.getX() > lastX) {
                    break;
                }
                float px = toPixelX(e.getX(), content);
                float py = toPixelY(e.getY(), content);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, linePaint);
            if (!drawDetails) {
                continue;
            }
            textPaint.setTypeface(set.getValueTypeface());
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getEntries()) {
                if (e.getX() > lastX || e.getX() < fromX) {
                    continue;
                }
                float px = toPixelX(e.getX(), content);
                float py = toPixelY(e.getY(), content);
                if (set.isDrawCirclesEnabled()) {
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()), linePaint);
                    // The hole is always drawn, at half the circle's radius; the library sizes it
                    // by its own hole radius and can leave it out.
                    linePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()) / 2, linePaint);
                }
                // Values always use the chart's default formatter; the library uses the data set's
                // formatter when one is set.
                canvas.drawText(getDefaultValueFormatter().getFormattedValue(e.getY()), px,
                        py - dp(set.getCircleRadius()) - dp(2), textPaint);
            }
        }
        canvas.restoreToCount(saved);

        // legend under the x labels
        if (legend.isEnabled()) {
            applyText(legend);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float formSize = textPaint.getTextSize() * 0.8f;
            float y = content.bottom + xLabelHeight + dp(legend.getYOffset()) + textPaint.getTextSize();
            float x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? content.left
                    : legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT
                    ? content.right - legendWidth(sets, formSize) : (content.left + content.right - legendWidth(sets, formSize)) / 2;
            float startX = x;
            for (LineDataSet set : sets) {
                linePaint.setColor(set.getColor());
                linePaint.setStyle(Paint.Style.FILL);
                float formY = y - textPaint.getTextSize() / 3;
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setStrokeWidth(dp(2));
                    canvas.drawLine(x, formY, x + formSize, formY, linePaint);
                } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + formSize / 2, formY, formSize / 2, linePaint);
                } else {
                    canvas.drawRect(x, formY - formSize / 2, x + formSize, formY + formSize / 2, linePaint);
                }
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x + formSize + dp(4), y, textPaint);
                if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                    y += legendLine;
                } else {
                    x += formSize + dp(4) + textPaint.measureText(label) + dp(10);
                    if (legend.isWordWrapEnabled() && x > content.right) {
                        x = startX;
                        y += legendLine;
                    }
                }
            }
        }

        // description, its right end at its position or at the bottom right of the content
        if (description != null && description.isEnabled() && description.getText() != null) {
            applyText(description);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float dx = description.getPositionX() != null ? description.getPositionX()
                    : content.right - dp(description.getXOffset());
            float dy = description.getPositionY() != null ? description.getPositionY()
                    : content.bottom - dp(description.getYOffset());
            canvas.drawText(description.getText(), dx, dy, textPaint);
        }

        // highlight: a line through the touched entry and the marker above it
        if (highlighted != null) {
            Entry entry = getEntryForHighlight(highlighted);
            if (entry != null && entry.getX() >= fromX && entry.getX() <= toX) {
                LineDataSet set = sets.get(highlighted.getDataSetIndex());
                float px = toPixelX(entry.getX(), content);
                float py = toPixelY(entry.getY(), content);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(dp(1));
                linePaint.setColor(set.getHighLightColor());
                // Only a vertical highlight line is drawn; the library by default also draws a
                // horizontal one through the entry.
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
                if (marker != null) {
                    marker.refreshContent(entry, highlighted);
                    marker.draw(canvas, px, py);
                }
            }
        }
    }

    private float legendWidth(List<LineDataSet> sets, float formSize) {
        float width = 0;
        for (LineDataSet set : sets) {
            float w = formSize + dp(4) + textPaint.measureText(set.getLabel() != null ? set.getLabel() : "");
            width = legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? Math.max(width, w) : width + w + dp(10);
        }
        return width;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = viewPortHandler.getContentRect();
        if (data == null || content.width() <= 0 || toX == fromX) {
            return null;
        }
        // the entry nearest to the touch, first by x then by y
        float valueX = fromX + (x - content.left) / content.width() * (toX - fromX);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<LineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float distance = Math.abs(e.getX() - valueX) * content.width() / (toX - fromX)
                        + Math.abs(toPixelY(e.getY(), content) - y) / 1000f;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
