/*
 * A DatePickerDialog whose constructors only pass their arguments to the superclass and whose
 * onStop has an empty body, so DatePickerDialog's own stop handling is skipped when the dialog
 * stops.
 */
package com.dalradex.mpcharts;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog {
    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {
        // 不调用父类的onStop
    }
}
