// Stand-in for MPAndroidChart's LineChart (a renderer): a View that keeps its settings and data and draws nothing,
// so a test can read the entries it was given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private MarkerView marker;
    private String noDataText;
    private boolean drawGridBackground;
    private boolean scaleEnabled;
    private boolean drawBorders;
    private float[] viewPortOffsets;
    private int animateYMillis;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        // Only stores the data; the library's setData also recomputes the chart and redraws.
        this.data = data;
    }

    public void setMarker(MarkerView marker) {
        // Kept but never shown, unlike the library, which draws the marker at a highlighted value.
        this.marker = marker;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
    }

    public void animateY(int durationMillis) {
        // Only records the duration; the library animates the Y values over it.
        animateYMillis = durationMillis;
    }

    /** The data changed: a chart would recompute its bounds; this one has nothing to recompute. */
    public void notifyDataSetChanged() {
        invalidate();
    }
}
