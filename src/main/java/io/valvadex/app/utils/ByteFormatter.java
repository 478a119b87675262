package io.valvadex.app.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Y axis labels for sizes, e.g. "1.5MB". unit is the unit of the axis values: "b" for bytes,
 * "kb", "mb", "gb" or "tb".
 */
public class ByteFormatter implements IAxisValueFormatter {
    private static final String[] UNITS = new String[]{"b", "kb", "mb", "gb", "tb"};
    private double multiplier = 1;

    public ByteFormatter(String unit) {
        // An unknown unit leaves the multiplier at 1, so the values count as bytes. "mb" gives
        // 1024^2, so 1.5 becomes 1572864 bytes.
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equalsIgnoreCase(unit)) {
                multiplier = Math.pow(1024, i);
            }
        }
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast drops any fraction of a byte.
        CommonUtils.ReadableByte rb = CommonUtils.readableByteSize((long) (value * multiplier));
        return rb.value + rb.unit;
    }
}
