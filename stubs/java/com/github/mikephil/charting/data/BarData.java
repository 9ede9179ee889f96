// Stand-in for MPAndroidChart's BarData: the bar data sets handed to a BarChart, with the bar
// width and the side-by-side grouping used by BarChart.groupBars.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** Width in x units of one group: a bar plus its spacing per data set, plus the group gap. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSetCount() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Places entry i of every data set side by side in group i: groups start at fromX and follow
     * each other without overlap, and within a group data set j gets the j-th slot. The entries'
     * x values are rewritten in place.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int groups = 0;
        for (BarDataSet set : getDataSets()) {
            groups = Math.max(groups, set.getEntryCount());
        }
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < groups; i++) {
            float groupStart = fromX + i * groupWidth;
            for (int j = 0; j < getDataSetCount(); j++) {
                BarDataSet set = getDataSetByIndex(j);
                if (i >= set.getEntryCount()) {
                    continue;
                }
                float slotStart = groupStart + groupSpace / 2f + j * (barWidth + barSpace);
                set.getEntryForIndex(i).setX(slotStart + barSpace / 2f + barWidth / 2f);
            }
        }
    }
}
