// Stand-in for MPAndroidChart's XAxis: the horizontal axis with its position setting.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the x axis labels are placed. */
    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
