// Stand-in for MPAndroidChart's ViewPortHandler: the app only names this type as a parameter of
// IValueFormatter.getFormattedValue, so it carries no state.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public ViewPortHandler() {
    }
}
