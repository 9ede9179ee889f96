// Stand-in for MPAndroidChart's IValueFormatter: turns a data value into the text shown next to it.
// The app implements it anonymously in BarChartManager and LineChartManager.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
