// Stand-in for MPAndroidChart's Legend (a renderer's part): the chart's legend, shown or not.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
