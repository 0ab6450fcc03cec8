// Stand-in for MPAndroidChart's LineData (a renderer's data): the chart's line data sets.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        // Out of range throws here. The library returns null.
        return dataSets.get(index);
    }

    /** The sets changed: a chart would recompute their bounds; there is nothing to recompute here. */
    public void notifyDataChanged() {
    }
}
