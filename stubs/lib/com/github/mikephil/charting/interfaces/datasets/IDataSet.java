// Stand-in for MPAndroidChart's IDataSet: a labelled, coloured list of entries.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    /** The entry whose x is closest to xValue, or null when the set is empty. */
    T getEntryForXValue(float xValue, float closestToY);

    int getEntryCount();

    T getEntryForIndex(int index);

    int getColor();

    String getLabel();
}
