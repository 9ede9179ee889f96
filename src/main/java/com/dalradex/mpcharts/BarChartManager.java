/*
 * Sets up one MPAndroidChart bar chart and fills it with one of four kinds of data: random plain
 * bars, random two-part stacked bars, two random series grouped side by side, or caller-supplied
 * stacked values with text x labels. Each Show method clears the chart, reapplies the shared
 * styling in initBarChart, builds entries at x positions 0 to n-1, and then sets the data. The
 * axis objects are fetched once in the constructor and reused by every method. setDescription can
 * be called after any Show method and redraws the chart itself.
 */
package com.dalradex.mpcharts;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChartManager {
    //统一管理条形图
    private BarChart barChart;
    private YAxis leftAxis;         //左边Y轴
    private YAxis rightAxis;        //右边Y轴
    private XAxis xAxis;            //X轴

    /**
     * The chart must be non-null, because its three axes are read here and every later method
     * styles them through these cached references.
     */
    public BarChartManager(BarChart barChart) {
        this.barChart = barChart;
        leftAxis = barChart.getAxisLeft();
        rightAxis = barChart.getAxisRight();
        xAxis = barChart.getXAxis();
    }

    /**
     * 初始化BarChart
     */
    private void initBarChart() {
        /***图表设置***/
        //不显示网格背景
        barChart.setDrawGridBackground(false);
        //显示边框
        barChart.setDrawBorders(true);
        //不可拖动
        barChart.setDragEnabled(false);
        //可触摸
        barChart.setTouchEnabled(true);
        //动画
        barChart.animateY(2500);
        barChart.animateX(1500);

        /**设置X轴**/
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置X轴在下面
        xAxis.setGranularity(1f);
        //设置X轴坐标之间的最小间隔

        /**图例 标签 设置***/
        Legend mLegend = barChart.getLegend();
        //设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种方式，查看LegendForm 即可
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setTextSize(10f);
        //显示位置 左下方
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        //是否横向显示
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        //不绘制在图表里面
        mLegend.setDrawInside(false);

        //背景颜色
        barChart.setBackgroundColor(Color.WHITE);
        //不显示边框线
        barChart.setDrawBorders(false);

        //X轴
        //不显示网格
        barChart.setDrawGridBackground(false);
        xAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true); //仅横向网格线，纵向没网格
        leftAxis.enableGridDashedLine(10f, 10f, 0f); //表格线虚线
        //关闭显示右侧Y轴
        rightAxis.setEnabled(false);
    }

    /**
     * 条形图
     */
    public void ShowBarChart() {
        // Clearing first drops the data from any earlier Show call, so one manager can switch
        // between plain, stacked and grouped modes on the same chart.
        barChart.clear();
        initBarChart();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Math.random returns a value in [0, 1), so each bar height falls in [0, 30).
            float val = (float) (Math.random() * 30f);
            barEntries.add(new BarEntry(i, val));
        }
        BarDataSet barChartDataSet = new BarDataSet(barEntries, "条形图");
        xAxis.setLabelCount(10);
        BarData barData = new BarData(barChartDataSet);
        barChart.setData(barData);
    }

    /**
     * 堆叠条形图
     */
    public void ShowBarChart2() {
        barChart.clear();
        initBarChart();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each segment falls in [10, 40), so a stacked bar is 20 to 80 high.
            float val = (float) (Math.random() * 30f) + 10f;
            float val2 = (float) (Math.random() * 30f) + 10f;
            barEntries.add(new BarEntry(i, new float[]{val, val2}));
        }
        BarDataSet barChartDataSet = new BarDataSet(barEntries, "我是Label");
        // Colors are matched to stack segments by position, so val is drawn red and val2 green.
        barChartDataSet.setColors(Color.RED, Color.GREEN);
        // Stack labels are matched to segments by position in the same way, so the legend shows
        // aaa for the red part and bbb for the green part.
        barChartDataSet.setStackLabels(new String[]{"aaa", "bbb"});
        xAxis.setLabelCount(10);
        BarData barData = new BarData(barChartDataSet);
        barChart.setData(barData);
    }

    /**
     * 条形图 分组
     */
    public void ShowBarChart3() {
        barChart.clear();
        initBarChart();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<BarEntry> barEntries2 = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            float val = (float) (Math.random() * 30f) + 10f;
            barEntries.add(new BarEntry(i, val));
            float val2 = (float) (Math.random() * 30f) + 10f;
            barEntries2.add(new BarEntry(i, val2));
        }
        BarDataSet barChartDataSet = new BarDataSet(barEntries, "我是红色");
        barChartDataSet.setColor(Color.RED);
        BarDataSet barChartDataSet2 = new BarDataSet(barEntries2, "我是绿色");
        barChartDataSet2.setColor(Color.GREEN);

        xAxis.setLabelCount(10);
        // Grouping starts at x = 0, and centred labels then sit under the middle of each group
        // instead of at its left edge.
        xAxis.setAxisMinimum(0);
        xAxis.setCenterAxisLabels(true);

        BarData barData = new BarData(barChartDataSet, barChartDataSet2);
        barChart.setData(barData);
        // The bar width has to be set before groupBars, because groupBars uses it for the layout:
        // (0.45 + 0.02) * 2 + 0.06 = 1.0, so each group of two bars fills exactly one x unit.
        barData.setBarWidth(0.45f);//柱子宽度
        barChart.groupBars(0, 0.06f, 0.02f);
    }

    /**
     * 按传入数据显示堆叠条形图
     */
    public void ShowBarChart(final List<String> xAxisValues, List<List<Float>> values, List<String> titles, List<Integer> colors) {
        barChart.clear();
        initBarChart();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Each outer list element becomes one bar at x = i, and its inner list becomes that bar's
        // stack segments. A null Float throws NullPointerException when it is unboxed.
        for (int i = 0; i < values.size(); i++) {
            float[] valss = new float[values.get(i).size()];
            for (int j = 0; j < values.get(i).size(); j++) {
                valss[j] = values.get(i).get(j);
            }
            barEntries.add(new BarEntry(i, valss));
        }

        BarDataSet barChartDataSet = new BarDataSet(barEntries, "员工业绩报表");
        // Colors and titles are applied to segments in order, so each should have at least as many
        // items as the longest inner list.
        barChartDataSet.setColors(colors);
        barChartDataSet.setStackLabels(titles.toArray(new String[titles.size()]));

        barChartDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The pattern ".00" always gives two decimals and has no minimum integer digit, so
                // 5 becomes "5.00" and 0.5 becomes ".50".
                DecimalFormat decimalFormat = new DecimalFormat(".00");
                return decimalFormat.format(value);
            }
        });

        // One label is requested per category. Passing false lets the axis place labels at its own
        // spacing instead of forcing that exact count.
        xAxis.setLabelCount(xAxisValues.size(), false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates the axis value to an index, so 2.0 maps to
                // xAxisValues.get(2). Any value outside 0 to size-1 throws
                // IndexOutOfBoundsException.
                return xAxisValues.get((int) value);
            }
        });

        BarData barData = new BarData(barChartDataSet);
        barChart.setData(barData);
    }

    public void setDescription(String str) {
        Description description = new Description();
        description.setText(str);
        barChart.setDescription(description);
        // invalidate redraws the chart so the new text appears right away without a data change.
        barChart.invalidate();
    }
}
