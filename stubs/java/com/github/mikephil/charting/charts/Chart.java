// Stand-in for MPAndroidChart's Chart base class: a plain View that keeps the data, legend and
// description it is given so they can be read back; it draws nothing of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {

    private T data;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean touchEnabled = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Replaces the data shown by the chart. */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** The data last set, or null if none was set or the chart was cleared. */
    public T getData() {
        return data;
    }

    /** Drops the data; legend, description and axis settings stay. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Nothing is animated in the stand-in; the call is accepted and ignored. */
    public void animateX(int durationMillis) {
    }

    /** Nothing is animated in the stand-in; the call is accepted and ignored. */
    public void animateY(int durationMillis) {
    }
}
