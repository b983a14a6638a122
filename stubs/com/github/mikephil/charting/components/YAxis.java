package com.github.mikephil.charting.components;

/** Stand-in for the unserved chart library's y axis. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    protected YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    protected float spaceTop = 10f;
    protected float spaceBottom = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    /** Space above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    /** Space below the lowest value, in percent of the value range. */
    public void setSpaceBottom(float percent) {
        this.spaceBottom = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }
}
