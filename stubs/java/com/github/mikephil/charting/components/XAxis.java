// Stand-in for MPAndroidChart's XAxis (a renderer's part): an axis with its label position.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM_INSIDE }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
