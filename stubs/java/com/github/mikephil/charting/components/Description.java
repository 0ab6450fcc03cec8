// Stand-in for MPAndroidChart's Description (a renderer's part): the chart's description text, shown or not.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
