/*
 * Sets up and feeds an MPAndroidChart LineChart as a bare filled curve. initChart hides the
 * description, the legend, both Y axes and the X axis, turns off scaling and pins the left axis
 * range. setChartData then either builds the chart's single white cubic data set with fill, marker
 * and animation, or swaps the entries of the existing data set in place. notifyDataSetChanged
 * invalidates the chart and then delegates to setChartData.
 */
package com.fenrotix.personal.utiles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.fenrotix.personal.App;
import com.fenrotix.personal.R;
import com.fenrotix.personal.weight.MyMarkerView;

import java.util.List;

public class ChartUtils {
    public static int yearValue = 3;
    public static int monthValue = 2;
    public static int weekValue = 1;
    public static int dayValue = 0;

    /**
     * Configures the given chart in place and returns that same instance, so callers may chain or
     * ignore the result.
     */
    public static LineChart initChart( final Context context, LineChart stepChart) {
        //不显示描述
        stepChart.getDescription().setEnabled(false);
        //无数据时的提示文字
        stepChart.setNoDataText(context.getString(R.string.noChatData));
        stepChart.setDrawGridBackground(false);
        //不支持缩放
        stepChart.setScaleEnabled(false);
        //不显示右边的
        stepChart.getAxisRight().setEnabled(false);
        //不显示左边的轴
        stepChart.getAxisLeft().setEnabled(false);
        //不显示图例
        stepChart.getLegend().setEnabled(false);
        XAxis xAxis =  stepChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        //文字的颜色
        xAxis.setTextColor(Color.parseColor("#000000"));
        xAxis.setTextSize(12);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(false);
        xAxis.setDrawLabels(false);
        YAxis axisRight =  stepChart.getAxisRight();
        axisRight.setDrawAxisLine(false);
        axisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //不绘制网格线
        axisRight.setDrawGridLines(false);
        //网格线的颜色
        axisRight.setGridColor(Color.parseColor("#000000"));
        //字的颜色
        axisRight.setTextColor(Color.parseColor("#000000"));
        axisRight.setTextSize(12);
        axisRight.setAxisMinimum(0);
        stepChart.setDrawBorders(false);
        // The left axis is hidden, but its 32 to 41 range still fixes the vertical scale, so the
        // curve does not rescale to fit each data set.
        stepChart.getAxisLeft().setAxisMinimum(32f);
        stepChart.getAxisLeft().setAxisMaximum(41f);
        stepChart.invalidate();
        return stepChart;
    }


    public static void setChartData(LineChart stepChart, List<Entry> list) {
        // Only the first call, when the chart has no data or no data sets, styles a new data set
        // and attaches the marker, animation and offsets; later calls take the else branch and
        // keep that styling.
        if (stepChart.getData() == null || stepChart.getData().getDataSetCount() <= 0) {
            LineDataSet set = new LineDataSet(list, "");
            set.setColor(Color.parseColor("#FFFFFF"));
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            // 不绘制点
            set.setDrawCircles(false);
            // 不显示数字
            set.setDrawValues(false);


            set.setHighlightEnabled(false);
            // 设置折线图填充
            set.setDrawFilled(true);


            // Fill drawables need API 18, so older devices get a flat fill color instead.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(App.app, R.drawable.fade_red);
                set.setFillDrawable(drawable);
            } else {
                set.setFillColor(Color.parseColor("#79E4B2"));
            }
            //设置数据
            LineData data = new LineData(set);
            stepChart.setData(data);
            stepChart.animateY(1000);
            MyMarkerView markerView = new MyMarkerView(App.app);
            stepChart.setMarker(markerView);
            // Zero offsets let the curve and its fill reach every edge of the view.
            stepChart.setViewPortOffsets(0f, 0f, 0f, 0f);
            stepChart.invalidate();
        } else {
            // 更新已有数据集
            LineDataSet dataSet = (LineDataSet) stepChart.getData().getDataSetByIndex(0);
            dataSet.setValues(list);
            // The data object recomputes its min and max first, then the chart recalculates axes
            // and offsets from them; reversing the order would use stale bounds.
            stepChart.getData().notifyDataChanged();
            stepChart.notifyDataSetChanged();
        }
    }

    /**
     * The type argument is not read. When called on the UI thread, the invalidate only schedules a
     * redraw, which runs after setChartData has updated the values.
     */
    public static void notifyDataSetChanged(LineChart lineChart,List<Entry> entries,int type) {
        lineChart.invalidate();
        setChartData(lineChart, entries);
    }

    private static String[] xValuesProcess(int type) {
        String[] xValues = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        if (type == dayValue || type == weekValue) {
        } else if (type == monthValue) {
        }
        return new String[0];
    }
}
