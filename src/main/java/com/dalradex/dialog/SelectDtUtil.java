/*
 * Lets the user pick a start and end date, or a start and end date-time, through an AlertDialog
 * whose buttons each open a date or time picker, then reports the pair as strings to a listener.
 * The picked values live in instance fields, so they persist across repeated calls on the same
 * object. PopUpDt and PopUpDtTime share the two date fields. Each picker callback rewrites its
 * field in yyyy-MM-dd or HH:mm:ss form and shows it on its button. Confirm joins date and time
 * with a space and calls onSelectedReturn; cancel reports nothing.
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

public class SelectDtUtil {
	//操作对话
    private String  querystartString="";
    /**
     * Both dates start as today from the constructor, so confirming without any pick returns a
     * range of a single day.
     */
    private String  querystopString="";
    /**
     * The start time begins at midnight and the stop time at the end of the day; both are used
     * only by PopUpDtTime; PopUpDt ignores them and uses fixed day bounds.
     */
    private String  querystarttimeString="00:00:00";
    private String  querystoptimeString="23:59:59";
    
    /**
     * May stay null, in which case confirm closes the dialog without reporting anything.
     */
    private OnSelectDtOnOkListener selectDtOnOkListener=null;
    
	/**
	 * Builds today's date as yyyy-MM-dd. Calendar.MONTH is zero-based, hence the + 1: March is 2,
	 * becomes 3, and formatZero prints it as 03.
	 */
	public SelectDtUtil() {
		//赋值当前日期
        Calendar c = Calendar.getInstance(Locale.CHINA);//获取东八区时间
        int year=c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;   //获取当前月份
        int day=c.get(Calendar.DAY_OF_MONTH);
        
        querystartString=year+"-"+formatZero(month) + "-" +formatZero(day);
        querystopString=year+"-"+formatZero(month) + "-" +formatZero(day);
	}

    public void setSelectDtOnOkListener(OnSelectDtOnOkListener listener){
        selectDtOnOkListener=listener;
    }
	
	/**
	 * 选择起始、终止日期
	 * @param context
	 */
	public void PopUpDt(Context context){
        //填充对话框的布局
        View view = LayoutInflater.from(context).inflate(R.layout.choose_dt2, null);
        //对话框
        new AlertDialog.Builder(context)
                .setTitle("选择开始和结束日期")
                .setView(view)
                .setIcon(R.drawable.a_access_time)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Times are fixed here, so a start date D1 and stop date D2 reach the
                        // listener as "D1 00:00:00" and "D2 23:59:59", covering both whole days.
                        if(selectDtOnOkListener!=null){
                            selectDtOnOkListener.onSelectedReturn(
                                    querystartString + " 00:00:00",
                                    querystopString + " 23:59:59");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)//触屏和按返回键取消不可取消
                .show();

        //设置按钮文字和点击事件
        final Button bt_startdt=(Button)view.findViewById(R.id.bt_choosestartdt);
        bt_startdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the stored date back so the picker opens on the last chosen value. A time
                // is appended so the string has the same date-time shape as the other
                // string2Calendar calls.
                Calendar c = PlatformFunc.string2Calendar(querystartString + " 00:00:00");
                int year=c.get(Calendar.YEAR);
                // Left zero-based because the picker takes months that way; onDateSet adds one
                // back when formatting.
                int month = c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);

                MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // monthOfYear is zero-based, so December (11) is written as 12, and day 5
                        // is padded to 05.
                        querystartString=year+"-"+formatZero(monthOfYear + 1) + "-" +formatZero(dayOfMonth);
                        bt_startdt.setText(querystartString);
                    }
                }, year, month, day);
                dialog.show();
            }

        });

        final Button bt_stopdt=(Button)view.findViewById(R.id.bt_choosestopdt);
        bt_stopdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button seeds its picker from the stop date in the same way, so the two
                // dates are tracked independently.
                Calendar c = PlatformFunc.string2Calendar(querystopString + " 23:59:59");
                int year=c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);

                MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Mirrors the start callback but writes only the stop date, leaving the
                        // start date unchanged.
                        querystopString=year+"-"+formatZero(monthOfYear + 1) + "-" +formatZero(dayOfMonth);
                        bt_stopdt.setText(querystopString);
                    }
                }, year, month, day);
                dialog.show();
            }

        });
	}
    
	/**
	 * 选择日期+时间
	 * @param context
	 */
	public void PopUpDtTime(Context context){
        //填充对话框的布局
        View view = LayoutInflater.from(context).inflate(R.layout.choose_dt, null);
        //对话框
        new AlertDialog.Builder(context)
                .setTitle("选择开始和结束日期")
                .setView(view)
                .setIcon(R.drawable.a_access_time)
                .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        // Joins each date to its time with a space. On a fresh instance with no
                        // picks, this reports today 00:00:00 through today 23:59:59.
                        if(selectDtOnOkListener!=null){
                            selectDtOnOkListener.onSelectedReturn(
                                    querystartString + " " + querystarttimeString,
                                    querystopString + " " + querystoptimeString);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)//触屏和按返回键取消不可取消
                .show();
        //设置按钮文字和点击事件
        final Button bt_startdt=(Button)view.findViewById(R.id.bt_choosestartdt);
        bt_startdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same seeding as in PopUpDt. Because the date fields are shared, a date picked in
                // either dialog becomes the starting value in the other.
                Calendar c =PlatformFunc.string2Calendar(querystartString+" 00:00:00");
                int year=c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);

                MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        querystartString=year+"-"+formatZero(monthOfYear + 1) + "-" +formatZero(dayOfMonth);
                        bt_startdt.setText(querystartString);
                    }
                }, year, month, day);
                dialog.show();
            }

        });

        final Button bt_starttime=(Button)view.findViewById(R.id.bt_choosestarttime);
        bt_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens at 00:00 in 24-hour mode. Seconds are fixed at 00, so picking 9:05 stores
                // 09:05:00.
                MyTimePickerDialog dialog = new MyTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timepicker, int hour, int minute) {
                        querystarttimeString = formatZero(hour) + ":" + formatZero(minute)+":00";
                        bt_starttime.setText(querystarttimeString);
                    }
                }, 0, 0, true);
                dialog.show();
            }

        });

        // The stop-date button works like the start-date one but writes querystopString.
        final Button bt_stopdt=(Button)view.findViewById(R.id.bt_choosestopdt);
        bt_stopdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = PlatformFunc.string2Calendar(querystopString + " 23:59:59");
                int year=c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day=c.get(Calendar.DAY_OF_MONTH);

                MyDatePickerDialog dialog = new MyDatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        querystopString = year + "-" + formatZero(monthOfYear + 1) + "-" + formatZero(dayOfMonth);
                        bt_stopdt.setText(querystopString);
                    }
                }, year, month, day);
                dialog.show();
            }

        });

        final Button bt_stoptime=(Button)view.findViewById(R.id.bt_choosestoptime);
        bt_stoptime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyTimePickerDialog dialog = new MyTimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timepicker, int hour, int minute) {
                        // The stop time also drops the seconds, so picking 23:59 stores 23:59:00
                        // rather than the 23:59:59 default.
                        querystoptimeString = formatZero(hour) + ":" + formatZero(minute)+":00";
                        bt_stoptime.setText(querystoptimeString);
                    }
                }, 0, 0, true);
                dialog.show();
            }

        });
	}

	/**
	 * 数字<10,在其前加0.例如，1变成01
	 * @param month
	 */
    private String formatZero(int month){
        // Pads single-digit values to two characters so dates and times keep a fixed width: 7
        // becomes 07 and 12 stays 12.
        return month < 10 ? "0" + month : String.valueOf(month);
    }

    /**
     * Receives the start and then the stop value, each as a date followed by a space and a time.
     */
    public interface OnSelectDtOnOkListener{
        public  void onSelectedReturn(String startstring,String stopstring);
    }
}
