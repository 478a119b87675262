// Stand-in for MPAndroidChart's LineDataSet: keeps entries, label, colour and line width;
// the other style settings are accepted and ignored.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    /**
     * Scans every entry, keeps the first of equally close ones and ignores closestToY, which the
     * library uses to choose among entries that share an x.
     */
    @Override
    public Entry getEntryForXValue(float xValue, float closestToY) {
        Entry closest = null;
        for (Entry e : values) {
            if (closest == null || Math.abs(e.getX() - xValue) < Math.abs(closest.getX() - xValue))
                closest = e;
        }
        return closest;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setMode(Mode mode) {}
    public void setDrawCircles(boolean enabled) {}
    public void setDrawFilled(boolean enabled) {}
    public void setFillAlpha(int alpha) {}
    public void setFillColor(int color) {}
    public void setValueTextSize(float size) {}
    public void setValueTextColor(int color) {}
    public void setDrawValues(boolean enabled) {}
    public void setHighLightColor(int color) {}
    public void setHighlightLineWidth(float width) {}
    public void setHighlightEnabled(boolean enabled) {}
    public void setDrawHorizontalHighlightIndicator(boolean enabled) {}
}
