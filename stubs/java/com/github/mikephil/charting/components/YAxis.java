// Stand-in for MPAndroidChart's YAxis: a vertical axis (charts have a left and a right one); all
// its settings come from AxisBase.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
