// Stand-in for MPAndroidChart's IDataSet: the read side shared by every data set, so chart data
// holding any kind of set can be read back.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IDataSet<E extends Entry> {

    String getLabel();

    List<E> getValues();

    int getEntryCount();

    E getEntryForIndex(int index);

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    IValueFormatter getValueFormatter();
}
