/*
 * Lets the user pick one date and one time through an AlertDialog with two buttons, each opening a
 * picker, and hands both to a listener on confirm. The choices live in two instance fields that
 * start at today and 00:00:00 and carry over into later PopUpDlg calls on the same object. The
 * date and time reach the listener as two separate strings, not joined.
 */
package com.dalradex.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.mpcharts.MyDatePickerDialog;
import com.dalradex.mpcharts.MyTimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class SelectTimeUtil {
	//操作对话
    private String  dtString="";//yyyy-MM-dd
    private String  timeString="00:00:00";//时:分:秒
    
    private OnSelectDtOnOkListener selectDtOnOkListener=null;
    
	/**
	 * Calendar.MONTH is zero-based, hence the + 1. Only the date is filled here, so the time stays
	 * at midnight until a pick.
	 */
	public SelectTimeUtil() {
		//赋值当前日期
        Calendar c = Calendar.getInstance(Locale.CHINA);//获取东八区时间
        int year=c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;   //获取当前月份
        int day=c.get(Calendar.DAY_OF_MONTH);
        
        dtString=year+"-"+formatZero(month) + "-" +formatZero(day);
    }

    public void setSelectDtOnOkListener(OnSelectDtOnOkListener listener){
    	selectDtOnOkListener=listener;
    }

	/**
	 * 选择日期+时间
	 * @param context
	 */
	public void PopUpDlg(Context context){
        //填充对话框的布局
        View view = LayoutInflater.from(context).inflate(R.layout.choose_time, null);
        //对话框
        new AlertDialog.Builder(context)
                .setTitle("选择日期和时间")
                .setView(view)
                .setIcon(R.drawable.a_access_time)
                .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // With no listener set, confirm just closes the dialog and the picks stay
                        // in the fields.
                        if(selectDtOnOkListener!=null){
                            selectDtOnOkListener.onSelectedReturn(dtString, timeString);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)//触屏和按返回键取消不可取消
                .show();
        //设置按钮文字和点击事件
        final Button bt_startdt=(Button)view.findViewById(R.id.bt_chooseday);
        bt_startdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored date seeds the picker so it reopens on the last choice; midnight is
                // appended to make a full date-time string.
                Calendar c =PlatformFunc.string2Calendar(dtString+" 00:00:00");
                int year=c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);

                MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                    	// monthOfYear is zero-based, so the + 1 turns 0 into 01 for January.
                    	dtString=year+"-"+formatZero(monthOfYear + 1) + "-" +formatZero(dayOfMonth);
                        bt_startdt.setText(dtString);
                    }
                }, year, month, day);
                dialog.show();
            }

        });

        final Button bt_starttime=(Button)view.findViewById(R.id.bt_choosetime);
        bt_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the hour and minute are read back, so the fixed date prefix just makes
                // timeString parseable; for example, 14:30:00 seeds the picker at 14 and 30.
                Calendar c = PlatformFunc.string2Calendar("2020-01-01 "+timeString);
                int hour=c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                
                MyTimePickerDialog dialog = new MyTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timepicker, int hour, int minute) {
                    	// Seconds are always written as 00, because the time picker yields only an
                    	// hour and a minute.
                    	timeString = formatZero(hour) + ":" + formatZero(minute)+":00";
                        bt_starttime.setText(timeString);
                    }
                }, hour, minute, true);
                dialog.show();
            }

        });
    }

	/**
	 * 数字<10,在其前加0.例如，1变成01
	 * @param month
	 */
    private String formatZero(int month){
        // Pads single-digit values so every part keeps two digits, for example 3 becomes 03.
        return month < 10 ? "0" + month : String.valueOf(month);
    }

    public interface OnSelectDtOnOkListener{
        /**
         * dtstring is yyyy-MM-dd and timestring is HH:mm:ss.
         */
        public  void onSelectedReturn(String dtstring,String timestring);
    }
}
