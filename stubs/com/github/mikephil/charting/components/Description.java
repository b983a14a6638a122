package com.github.mikephil.charting.components;

/** Stand-in for the unserved chart library's description: a text drawn right-aligned in the chart. */
public class Description extends ComponentBase {

    protected String text = "";
    protected Float positionX;
    protected Float positionY;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Places the text's right end at (x, y) in pixels; unset, it sits at the bottom right. */
    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
    }

    public Float getPositionX() {
        return positionX;
    }

    public Float getPositionY() {
        return positionY;
    }
}
