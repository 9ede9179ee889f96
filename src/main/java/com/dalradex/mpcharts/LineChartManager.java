/*
 * Drives an MPAndroidChart LineChart through its axes, which the constructor fetches once and
 * which every other method uses. Each showLineChart call clears the chart and reapplies the fixed
 * styling. It then builds one data set per series, using each entry's position in its list as x,
 * and the X axis formatter maps that x back to a label in dateList. The setter methods change
 * limit lines, the description or the axis ranges on the same chart and call invalidate to redraw.
 */
package com.dalradex.mpcharts;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChartManager {

    /**
     * The axis fields below come from this chart, so changes made through them act on the chart
     * itself.
     */
    private LineChart lineChart;
    private YAxis leftAxis;                 //左侧Y轴
    private YAxis rightAxis;                //右侧Y轴
    private XAxis xAxis;                    //X轴

    public LineChartManager(LineChart mlineChart) {
        this.lineChart = mlineChart;
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
    }

    /**
     * Runs at the start of each showLineChart after clear, so the styling and both animations are
     * applied again every time data is shown. Only the left axis draws grid lines, dashed ten on
     * ten, and the right axis is switched off.
     */
    private void initLineChart(){
        //chart默认的属性设置
        lineChart.setDrawGridBackground(false); //是否绘制网格背景
        lineChart.setDrawBorders(true); //绘制边界
        //手势支持
        lineChart.setDragEnabled(false); //是否可以拖动
        lineChart.setTouchEnabled(true); //设置是否可以触摸
        //设置XY动画效果
        lineChart.animateY(2500); //Y轴的数据动画
        lineChart.animateX(1500); //X轴数据的动态画
        //X轴设置显示位置在底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置比例图标示，就是那个一组y的value的
        Legend mLegend = lineChart.getLegend(); //设置比例图
        mLegend.setForm(Legend.LegendForm.LINE); //样式
        mLegend.setTextSize(10f); //字体
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM); //显示位置  左下方
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);            //是否横着显示
        mLegend.setDrawInside(false);       //图例是否画在图表内部
        lineChart.setBackgroundColor(-1);
        lineChart.setDrawBorders(false); //绘制边界
        lineChart.setDrawGridBackground(false); //绘制网格背景
        xAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0);
        rightAxis.setEnabled(false);
    }

    //设置每一条线的样式
    private void initLineDataSet(LineDataSet lineDataSet, int color, boolean isstrange) {
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFormLineWidth(1f); //设置宽度
        lineDataSet.setFormSize(15.f);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawCircles(true);
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat decimalFormat = new DecimalFormat(".00");

                return decimalFormat.format(value);
            }
        });
    }

    //显示单条折线图
    public void showLineChart(final List<String> dateList, List<Float> dataList, String name, int color) {

        lineChart.clear();
        initLineChart();
        //显示的折线数据
        List<Entry> entries = new ArrayList<>();
        // x is the index i, so the points sit at 0, 1, 2 and so on, and the axis formatter reads
        // the label at that index.
        for (int i = 0; i < dataList.size(); i++) {
            entries.add(new Entry(i, dataList.get(i)));
        }
        LineDataSet lineDataSet = new LineDataSet(entries, name);

        initLineDataSet(lineDataSet, color, true);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        //X轴的显示
        xAxis.setLabelCount(dateList.size(), true);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is cut down to an int index, so dateList needs an entry for every
                // index the axis asks for, or get throws.
                return dateList.get((int) value);
            }
        });
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
    }

    /**
     * dataList, nameList and colour are parallel, so series r takes its name and color from index
     * r, and the other two lists need at least as many entries as dataList. All series share the
     * same x indices and the single dateList for labels.
     */
    public void showLineChart(final List<String> dateList, List<List<Float>> dataList, List<String> nameList,
                              List<Integer> colour) {
        lineChart.clear();
        initLineChart();
        List<ILineDataSet> lineDataSets = new ArrayList<>();
        List<Entry> entries;
        //显示的折线数据
        for (int r = 0; r < dataList.size(); r++) {
            entries = new ArrayList<>();
            for (int i = 0; i < dataList.get(r).size(); i++) {
                entries.add(new Entry(i, dataList.get(r).get(i)));
            }
            LineDataSet lineDataSet = new LineDataSet(entries, nameList.get(r));

            initLineDataSet(lineDataSet, colour.get(r), false);
            lineDataSets.add(lineDataSet);
        }
        //X轴的显示
        xAxis.setLabelCount(dateList.size(), true);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dateList.get((int) value);
            }
        });
        LineData lineData = new LineData(lineDataSets);
        lineChart.setData(lineData);
    }

    /**
     * 设置高限制线
     *
     * @param high
     * @param name
     */
    public void setHightLimitLine(float high, String name, int color) {
        if (name == null) {
            name = "高限制线";
        }
        LimitLine hightLimit = new LimitLine(high, name);
        hightLimit.setLineWidth(2f);
        hightLimit.setTextSize(10f);
        hightLimit.setLineColor(color);//设置线的颜色
        hightLimit.setTextColor(color);//设置字体的颜色
        leftAxis.addLimitLine(hightLimit);
        lineChart.invalidate();

    }

    /**
     * 设置低限制线
     *
     * @param low
     * @param name
     */
    public void setLowLimitLine(int low, String name) {
        if (name == null) {
            name = "低限制线";
        }
        LimitLine hightLimit = new LimitLine(low, name);
        hightLimit.setLineWidth(4f);
        hightLimit.setTextSize(10f);
        leftAxis.addLimitLine(hightLimit);
        lineChart.invalidate();

    }

    /**
     * 设置描述信息
     *
     * @param str
     */
    public void setDescription(String str) {
        Description description = new Description();
        description.setText(str);
        lineChart.setDescription(description);
        lineChart.invalidate();
    }

    /**
     * Y轴
     * lineChart.getAxisLeft();    //获取左Y轴
     * lineChart.getAxisRight();   //获取右Y轴
     *
     * @param max    最大值
     * @param min    最小值
     * @param labels label个数
     */
    public void setYAxis(float max, float min, int labels) {
        // A range with max below min is ignored and nothing changes. Both axes get the same range,
        // and the label count is not forced, so the library may pick a nearby count.
        if (max < min) {
            return;
        }
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labels, false);

        rightAxis.setAxisMaximum(max);
        rightAxis.setAxisMinimum(min);
        rightAxis.setLabelCount(labels, false);

        lineChart.invalidate();
    }

    /**
     * X轴
     *
     * @param max    最大值
     * @param min    最小值
     * @param labels label个数
     */
    public void setXAxis(float max, float min, int labels) {
        // Unlike setYAxis there is no check of max against min, and the label count is forced to
        // exactly labels, evenly spaced.
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        xAxis.setLabelCount(labels, true);
        lineChart.invalidate();
    }

}
