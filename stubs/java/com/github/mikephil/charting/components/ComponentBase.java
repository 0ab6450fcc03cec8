// Stand-in for MPAndroidChart's ComponentBase (a renderer's part): whether a chart component shows, and its text style.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor;
    protected float textSize;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * The library clamps to 6–24 dp. This stub does not.
     */
    public void setTextSize(float size) {
        textSize = size;
    }
}
