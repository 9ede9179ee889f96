/*
 * Draws a pie chart from parallel label and value lists onto the one PieChart given at
 * construction. Each ShowPicChart call clears the chart, reapplies initPieChart's styling (legend
 * along the bottom left, white background, a 1500 ms Y animation), builds one entry per value and
 * redraws.
 */
package com.dalradex.mpcharts;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a PieChart so the 经营状况 screens can show one slice per label, reloading the same chart.
 */
public class PieChartManager {
    //统一管理饼状图
    private PieChart pieChart;

    public PieChartManager(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    private void initPieChart() {
        pieChart.setTouchEnabled(true);
        pieChart.animateY(1500);
        Legend mLegend = pieChart.getLegend();
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setTextSize(10f);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setDrawInside(false);
        pieChart.setBackgroundColor(Color.WHITE);
    }

    /**
     * 按传入数据显示饼状图：labels与values按下标一一对应
     */
    public void ShowPicChart(List<String> labels, List<Float> values, String description) {
        pieChart.clear();
        initPieChart();
        List<PieEntry> entries = new ArrayList<>();
        // The loop is driven by values' size, so labels must have at least as many entries; label
        // i names value i.
        for (int i = 0; i < values.size(); i++) {
            entries.add(new PieEntry(values.get(i), labels.get(i)));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        // MPAndroidChart takes these colors by entry index modulo seven, so an eighth slice
        // repeats magenta.
        dataSet.setColors(Color.MAGENTA, Color.BLUE, Color.GREEN, Color.CYAN, Color.YELLOW, Color.RED, Color.GRAY);
        dataSet.setValueTextSize(10f);
        pieChart.setData(new PieData(dataSet));

        Description desc = new Description();
        desc.setText(description);
        pieChart.setDescription(desc);
        pieChart.invalidate();
    }
}
