/*
 * A TimePickerDialog whose constructors only pass their arguments to the superclass and whose
 * onStop has an empty body, so TimePickerDialog's own stop handling is skipped when the dialog
 * stops.
 */
package com.dalradex.mpcharts;

import android.app.TimePickerDialog;
import android.content.Context;

public class MyTimePickerDialog extends TimePickerDialog {
    public MyTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    public MyTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, listener, hourOfDay, minute, is24HourView);
    }

    @Override
    protected void onStop() {
        // 不调用父类的onStop
    }
}
