/*
 * Formats chart axis values as percentages with two fixed decimals.
 */
package io.valvadex.app.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Like PercentFormatter, with two decimals: 12.345 gives "12.35 %".
 */
public class PercentDetailFormatter implements IAxisValueFormatter {
    /**
     * Groups every three digits with default-locale symbols and keeps a leading zero: 1234.5 gives
     * "1,234.50", 0.5 gives "0.50".
     */
    private DecimalFormat mFormat = new DecimalFormat("###,###,##0.00");

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return mFormat.format(value) + " %";
    }
}
