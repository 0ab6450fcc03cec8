package com.fenrotix.personal.weight;

import android.content.Context;

import com.fenrotix.personal.R;
import com.github.mikephil.charting.components.MarkerView;

/**
 * The temperature chart's marker, built from custom_marker_view (the value goes in tvContent).
 */
public class MyMarkerView extends MarkerView {

    public MyMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
    }
}
