package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Stand-in for the unserved chart library's value formatter: turns a chart value into its label.
 * The default keeps one decimal.
 */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return new DecimalFormat("#,##0.#").format(value);
    }
}
