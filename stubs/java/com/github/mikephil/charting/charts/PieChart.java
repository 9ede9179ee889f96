// Stand-in for MPAndroidChart's PieChart: a View that keeps the chart data, legend and description
// it is given; inflatable from layouts, draws nothing. The app only inflates it and calls clear().
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

public class PieChart extends Chart<ChartData<?>> {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
