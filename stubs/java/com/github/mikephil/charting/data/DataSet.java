// Stand-in for MPAndroidChart's DataSet: a labelled series of entries with its colours and value
// formatter. It keeps the entry list it is given (not a copy) so grouping can move the entries.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet<E> {

    private final List<E> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private IValueFormatter valueFormatter;
    private float valueTextSize = 10f;
    private float formLineWidth = 1f;
    private float formSize = 8f;

    protected DataSet(List<E> values, String label) {
        this.values = values != null ? values : new ArrayList<E>();
        this.label = label;
        colors.add(Color.DKGRAY);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public List<E> getValues() {
        return values;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public E getEntryForIndex(int index) {
        return values.get(index);
    }

    /** Uses a single colour for every entry or stack segment. */
    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    /** Colours used in turn; when there are fewer colours than entries or segments they repeat. */
    public void setColors(int... newColors) {
        colors.clear();
        for (int c : newColors) {
            colors.add(c);
        }
    }

    public void setColors(List<Integer> newColors) {
        colors.clear();
        colors.addAll(newColors);
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    @Override
    public int getColor() {
        return getColor(0);
    }

    /** The colour for position index, cycling through the list; fails if the list is empty. */
    @Override
    public int getColor(int index) {
        if (colors.isEmpty()) {
            throw new IndexOutOfBoundsException("data set '" + label + "' has no colours");
        }
        return colors.get(index % colors.size());
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setFormLineWidth(float width) {
        this.formLineWidth = width;
    }

    public float getFormLineWidth() {
        return formLineWidth;
    }

    public void setFormSize(float size) {
        this.formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }
}
