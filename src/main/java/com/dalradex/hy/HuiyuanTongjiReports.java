/*
 * Shows totals of member activity for a chosen date-time range, fetched from a server. onCreate
 * binds the result views and loads today. The options menu opens a popup that picks yesterday,
 * today, this week, month, quarter, year or a custom range, and each choice builds "yyyy-MM-dd
 * HH:mm:ss" bounds. The loaders set the header label, then getTongjiDatas starts a
 * QueryTimesWatersTask that posts the range and sums the returned entries by type code. Its
 * onPostExecute fills the views or shows a toast. The custom dialog shares the four query* fields
 * between its picker callbacks and its OK button.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuiyuanTongjiReports extends SwyActivity {

	/**
	 * Holds one result set: the registration count plus seven float totals, each filled from one
	 * magic code bucket in doInBackground.
	 */
	private  class hytongjiReportItem{
		public int registercounts = 0;
		public float chongzhiheji = 0.0f;
		public float jiajifenheji = 0.0f;
		public float jianjifenheji = 0.0f;
		public float buildjifenheji = 0.0f;
		public float duihuanjifenheji = 0.0f;
		public float usedzhiheji = 0.0f;
		public float xiaofeiheji = 0.0f;
	}
	
	/**
	 * Custom-range state for startChooseDtDlg: the date parts are "yyyy-MM-dd" and the time parts
	 * "HH:mm:ss". Picker callbacks write them and the OK handler joins each date and time with a
	 * space.
	 */
	private String querystartString = null;
	private String querystopString = null;
	private String querystarttimeString = null;
	private String querystoptimeString = null;
	
	/**
	 * The header view shows the range label; the other eight views each show one field of
	 * hytongjiReportItem after a successful query.
	 */
	private TextView tv_todaysaleView = null;
	private TextView tv_registercountView = null;
	private TextView tv_chongzhihejiView = null;
	private TextView tv_usedzhihejiView = null;
	private TextView tv_jiajifenhejiView = null;
	private TextView tv_jianjifenhejiView = null;
	private TextView tv_buildjifenhejiView = null;
	private TextView tv_duihuanjifenhejiView = null;
	private TextView tv_xiaofeihejiView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiyuanreports);//采用layout资源；
        setTitle("统计报表");
        ActionBar actionBar = getActionBar();
        // XOR flips the home-as-up bit from its current state, and the mask limits the change to
        // that bit. The home item it shows is handled in onOptionsItemSelected by finishing the
        // activity.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()^
        		ActionBar.DISPLAY_HOME_AS_UP,
        		ActionBar.DISPLAY_HOME_AS_UP);  
        tv_todaysaleView = (TextView)findViewById(R.id.tv_todaysale);
        tv_registercountView = (TextView)findViewById(R.id.tv_hytr_registercounts);
        tv_chongzhihejiView = (TextView)findViewById(R.id.tv_hytr_chongzhiheji);
        tv_usedzhihejiView = (TextView)findViewById(R.id.tv_hytr_usedzhiheji);
        tv_jiajifenhejiView = (TextView)findViewById(R.id.tv_hytr_jiajifenheji);
        tv_jianjifenhejiView = (TextView)findViewById(R.id.tv_hytr_jianjifenheji);
        tv_buildjifenhejiView = (TextView)findViewById(R.id.tv_hytr_buildjifenheji);
        tv_duihuanjifenhejiView = (TextView)findViewById(R.id.tv_hytr_duihuanjifenheji);
        tv_xiaofeihejiView = (TextView)findViewById(R.id.tv_hytr_paymentmoneysheji);
        // The views must be bound before this call, because the loader writes the header and the
        // async result writes the totals.
        loadTodayOrYesterdayFragment(0);
    }
    
    /**
     * Left-pads values below 10 with a zero so that dates and times keep two digits: 7 gives "07",
     * while 12 gives "12".
     */
    private String formatZero(int input){
    	String outString = null;
    	if(input < 10)
    	{
    		outString = "0"+input;
    	}
    	else
    	{
    		outString = String.valueOf(input);
    	}
    	return outString;
    }
    
    /**
     * Builds a whole-day range for today (flag 0) or yesterday (flag 1). Any other flag is treated
     * as today.
     */
    private void loadTodayOrYesterdayFragment(int flag){//0表示今天，1表示昨天。
		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
		if(1 == flag){
			// Calendar.add carries into the month and year, so yesterday from March 1 is the last
			// day of February.
			rightNowCalendar.add(Calendar.DATE, -1); 
		}
		final int mYear = rightNowCalendar.get(Calendar.YEAR);
		final int mMonth = rightNowCalendar.get(Calendar.MONTH)+1;
		final int mDay = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
		// The range covers the full day, for example "2024-03-05 00:00:00" to "2024-03-05
		// 23:59:59". MONTH is zero-based, so 1 is added before padding.
		String startTimeString = mYear+"-"+formatZero(mMonth)+
				"-"+formatZero(mDay)+" 00:00:00";
		String stopTimeString = mYear+"-"+formatZero(mMonth)+
				"-"+formatZero(mDay)+" 23:59:59";
		if(1 == flag){
			tv_todaysaleView.setText("昨日\n["+mYear+"年"+mMonth+"月"+mDay+"日]");
		}else{
			tv_todaysaleView.setText("今日\n["+mYear+"年"+mMonth+"月"+mDay+"日]");
		}
		getTongjiDatas(startTimeString, stopTimeString);
	}
	
	/**
	 * Shared by the week, month, quarter, year and custom choices: it shows the label with the raw
	 * bounds, then starts the query.
	 */
	private void loadBettwenTimesFragment(String startString
			, String stopString, String comentText){
		tv_todaysaleView.setText(comentText+"\n["
    			+startString+" 至 "+stopString+"]");
		getTongjiDatas(startString, stopString);
	}

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	getMenuInflater().inflate(R.menu.reports_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Both handled cases fall through to the super call after their break.
    	switch(item.getItemId()){
    	
    	case android.R.id.home:
    		finish();
    	break;
    	
    	case R.id.choosereports_item:
    		{
    		    // Anchors the popup to the action bar item's view so that it opens under that
    		    // item.
    		    View menuItemView = findViewById(R.id.choosereports_item);
    		    
    		    // Wrapping the activity with PopupMenuStyle themes the popup without changing the
    		    // activity's theme.
    		    ContextThemeWrapper wrapper = new ContextThemeWrapper(
    		    		this, R.style.PopupMenuStyle);
    		    
    		    PopupMenu popup = new PopupMenu(wrapper,menuItemView);
    		    MenuInflater inflater = popup.getMenuInflater();
    		    inflater.inflate(R.menu.reports_popup, popup.getMenu());
    		    // Each popup choice computes a start bound and a stop bound; the stop bound is the
    		    // end of today except for the yesterday choice.
    		    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
    		        public boolean onMenuItemClick(MenuItem item) {

    		        	if(R.id.query_yesterday == item.getItemId()){
    		        		loadTodayOrYesterdayFragment(1);
    		        		
    		        	}else if(R.id.query_today == item.getItemId()){
    		        		loadTodayOrYesterdayFragment(0);
    		        		
    		        	}else if(R.id.query_thisweekday == item.getItemId()){
    		        		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
    		        		
    		        		final int mYear = rightNowCalendar.get(Calendar.YEAR);
    		        		final int mMonth = rightNowCalendar.get(Calendar.MONTH)+1;
    		        		final int mDay = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
    		        		String stopTimeString = mYear+"-"+formatZero(mMonth)+
    		        				"-"+formatZero(mDay)+" 23:59:59";
    		        		// Maps DAY_OF_WEEK to days since Monday (Monday 0 through Sunday 6),
    		        		// so the week runs from Monday. On a Wednesday, 2 is subtracted and
    		        		// the start becomes that Monday.
    		        		int dateOfWeek = rightNowCalendar.get(Calendar.DAY_OF_WEEK);
    		        		if(Calendar.MONDAY == dateOfWeek){
    		        			dateOfWeek = 0;
    		        		}else if(Calendar.TUESDAY == dateOfWeek){
    		        			dateOfWeek = 1;
    		        		}else if(Calendar.WEDNESDAY == dateOfWeek){
    		        			dateOfWeek = 2;
    		        		}else if(Calendar.THURSDAY == dateOfWeek){
    		        			dateOfWeek = 3;
    		        		}else if(Calendar.FRIDAY == dateOfWeek){
    		        			dateOfWeek = 4;
    		        		}else if(Calendar.SATURDAY == dateOfWeek){
    		        			dateOfWeek = 5;
    		        		}else if(Calendar.SUNDAY == dateOfWeek){
    		        			dateOfWeek = 6;
    		        		}
    		        		// DAY_OF_YEAR with add crosses year boundaries. Monday Dec 30 reached
    		        		// from Wednesday Jan 1 keeps the earlier year, which is why the start
    		        		// is read back into separate variables.
    		        		rightNowCalendar.add(Calendar.DAY_OF_YEAR, -dateOfWeek); 
    		        		final int mYears = rightNowCalendar.get(Calendar.YEAR);
    		        		final int mMonths = rightNowCalendar.get(Calendar.MONTH)+1;
    		        		final int mDays = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
    		        		String startTimeString = mYears+"-"+formatZero(mMonths)
    		        				+"-"+formatZero(mDays)+" 00:00:00";
    		        		loadBettwenTimesFragment(startTimeString, stopTimeString, "本周");
    		        		
    		        	}else if(R.id.query_thismonth == item.getItemId()){
    		        		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
    		        		final int mYear = rightNowCalendar.get(Calendar.YEAR);
    		        		final int mMonth = rightNowCalendar.get(Calendar.MONTH)+1;
    		        		final int mDay = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
    		        		String stopTimeString = mYear+"-"+formatZero(mMonth)+
    		        				"-"+formatZero(mDay)+" 23:59:59";
    		        		// The month range starts on day 1 of the current month at midnight.
    		        		String startTimeString = mYear+"-"+formatZero(mMonth)+
    		        				"-"+formatZero(1)+" 00:00:00";
    		        		loadBettwenTimesFragment(startTimeString, stopTimeString, "本月");
    		        		
    		        	}else if(R.id.query_thisthreemonth == item.getItemId()){
    		        		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
    		        		final int mYear = rightNowCalendar.get(Calendar.YEAR);
    		        		final int mMonth = rightNowCalendar.get(Calendar.MONTH)+1;
    		        		final int mDay = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
    		        		String stopTimeString = mYear+"-"+formatZero(mMonth)+
    		        				"-"+formatZero(mDay)+" 23:59:59";
    		        		// Picks the first month of the current calendar quarter: month 5 falls
    		        		// in 4..6, so the start is "yyyy-04-01 00:00:00".
    		        		int startTimeMonth = 0;
    		        		if(1 <= mMonth && 3 >= mMonth)
    		        			startTimeMonth = 1;
    		        		else if(4 <= mMonth && 6 >= mMonth)
    		        			startTimeMonth = 4;
    		        		else if(7 <= mMonth && 9 >= mMonth)
    		        			startTimeMonth = 7;
    		        		else if(10 <= mMonth && 12 >= mMonth)
    		        			startTimeMonth = 10;
    		        		String startTimeString = mYear+"-"+formatZero(startTimeMonth)+
    		        				"-"+formatZero(1)+" 00:00:00";
    		        		loadBettwenTimesFragment(startTimeString, stopTimeString, "本季度");

    		        	}else if(R.id.query_thisyear == item.getItemId()){
    		        		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
    		        		final int mYear = rightNowCalendar.get(Calendar.YEAR);
    		        		final int mMonth = rightNowCalendar.get(Calendar.MONTH)+1;
    		        		final int mDay = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
    		        		String stopTimeString = mYear+"-"+formatZero(mMonth)+
    		        				"-"+formatZero(mDay)+" 23:59:59";
    		        		// The year range starts on January 1 of the current year.
    		        		String startTimeString = mYear+"-"+formatZero(1)+
    		        				"-"+formatZero(1)+" 00:00:00";
    		        		loadBettwenTimesFragment(startTimeString, stopTimeString, "本年度");
    		        		
    		        	}else if(R.id.query_thismydates == item.getItemId()){
    		        		// The custom choice loads nothing here; the query runs from the
    		        		// dialog's OK button.
    		        		startChooseDtDlg();
    		        	}
    		        	return true;
    		        }
    		    });
    		    popup.show();
    		}
    	break;
    	}
		// Returns the superclass result even for handled items, so handling does not depend on
		// this return value.
		return super.onOptionsItemSelected(item);		
	}
    
    
    /**
     * Resets the shared query fields to today's full day each time it opens. Pressing OK without
     * using any picker therefore queries today, and only the parts changed with a picker differ.
     */
    private void startChooseDtDlg(){
		Calendar rightNowCalendar = Calendar.getInstance(Locale.CHINA);
		final int mYear = rightNowCalendar.get(Calendar.YEAR);
		final int mMonth = 1+rightNowCalendar.get(Calendar.MONTH);
		final int mDay = rightNowCalendar.get(Calendar.DAY_OF_MONTH);
		
		querystartString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay);
		querystopString = mYear+"-"+formatZero(mMonth)+"-"+formatZero(mDay);
		querystarttimeString = "00:00:00";
		querystoptimeString = "23:59:59";
		
		LayoutInflater inflater = LayoutInflater.from(HuiyuanTongjiReports.this);
		final View textEntryView = inflater.inflate(R.layout.choose_dt, null);
		// The dialog cannot be dismissed outside its buttons. Cancel only closes it, and OK runs
		// the query with whatever the four fields hold at that moment.
		new AlertDialog.Builder(HuiyuanTongjiReports.this).setTitle("选择开始结束日期")
				.setView(textEntryView).setIcon(R.drawable.a_access_time)
				.setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						loadBettwenTimesFragment(querystartString+" "+querystarttimeString, 
								querystopString+" "+querystoptimeString,"自定义日期");
					}
				}).setNegativeButton("取消", null).setCancelable(false).show();
		
		// Listeners are attached after show(), which works because they go on the same inflated
		// view that the dialog displays.
		final Button bt_startdt = (Button)textEntryView.findViewById(R.id.bt_choosestartdt);
		bt_startdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The date pickers start at today. DatePickerDialog takes a zero-based month,
				// hence mMonth-1, and its callback adds 1 back before formatting.
				new DatePickerDialog(HuiyuanTongjiReports.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								querystartString = year+"-"+
										formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth);
								bt_startdt.setText(querystartString);
							}
						}, mYear, mMonth-1, mDay).show();
			}
		});
		final Button bt_starttime = (Button)textEntryView.findViewById(R.id.bt_choosestarttime);
		bt_starttime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The time pickers start at 00:00 in 24-hour mode. Seconds are always written as
				// ":00", so a stop time picked as 23:59 excludes the last 59 seconds unless left
				// at its default.
				new TimePickerDialog(HuiyuanTongjiReports.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						querystarttimeString = formatZero(hourOfDay)+":"
								+formatZero(minute)+":00";
						bt_starttime.setText(querystarttimeString);
					}
				}, 0, 0, true).show();
			}
		});
		
		final Button bt_stopdt = (Button)textEntryView.findViewById(R.id.bt_choosestopdt);
		bt_stopdt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DatePickerDialog(HuiyuanTongjiReports.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								querystopString = year+"-"+
										formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth);
								
								bt_stopdt.setText(querystopString);
							}
						}, mYear, mMonth-1, mDay).show();
			}
		});
		final Button bt_stoptime = (Button)textEntryView.findViewById(R.id.bt_choosestoptime);
		bt_stoptime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new TimePickerDialog(HuiyuanTongjiReports.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						querystoptimeString = formatZero(hourOfDay)+":"
								+formatZero(minute)+":00";
						bt_stoptime.setText(querystoptimeString);
					}
				}, 0, 0, true).show();
			}
		});
		
	}	
    
   
    
    /**
     * Form-encodes the query code, the global current phone and both bounds into one post body.
     * Each call starts its own task, which writes the views when it finishes.
     */
    private void getTongjiDatas(String start, String stop){
    	String postString = "code=query-huiyuan-waters-tongji&phone="+GlobalVar.current_phone
				+"&startdt="+start+"&stopdt="+stop;

		QueryTimesWatersTask watersTask = new	QueryTimesWatersTask();
		watersTask.execute(postString);
	}
    
	/**
	 * Each task owns its own hItem and errorString, so a result is written only by the task that
	 * parsed it.
	 */
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>{
		/**
		 * Toast text used when the request or parsing fails; it is replaced by the server's
		 * "error-string" when the reply code is "error".
		 */
		private String errorString = "访问失败?";
		private hytongjiReportItem hItem = new hytongjiReportItem();
		@Override
		protected void onPostExecute(Boolean result) {
			// 任务完成
			if (result == true) {
				tv_registercountView.setText(String.valueOf(hItem.registercounts));
				tv_chongzhihejiView.setText(String.valueOf(hItem.chongzhiheji));
				tv_usedzhihejiView.setText(String.valueOf(hItem.usedzhiheji));
				tv_jiajifenhejiView.setText(String.valueOf(hItem.jiajifenheji));
				tv_jianjifenhejiView.setText(String.valueOf(hItem.jianjifenheji));
				tv_buildjifenhejiView.setText(String.valueOf(hItem.buildjifenheji));
				tv_duihuanjifenhejiView.setText(String.valueOf(hItem.duihuanjifenheji));
				tv_xiaofeihejiView.setText(String.valueOf(hItem.xiaofeiheji));
			} else {
				Toast.makeText(HuiyuanTongjiReports.this, errorString, 
							Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			Boolean bResult = false;
			String urlString = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String str = "";
			str = WebPostAndroidWorker.doInBackground(urlString, arg0[0]);
			
			try{
				JSONTokener jsonTokener = new JSONTokener(str);
				// The cast throws if the reply is not a JSON object, and the catch below turns
				// that into a failure.
				JSONObject jsonObject=(JSONObject)jsonTokener.nextValue();
				String code = jsonObject.getString("code");
				
				if(code.compareTo("success")==0)
				{
					hItem.registercounts = jsonObject.getInt("registerusercounts");
					JSONArray watersArray = jsonObject.getJSONArray("waters");
					// Sums are kept in doubles and cast to float only at the end, to limit
					// rounding while adding many entries.
					double[] sums = new double[7];
					for(int i = 0; i < watersArray.length(); i++){
						JSONObject wObject = watersArray.getJSONObject(i);
						// These values are discarded, but the getters throw when a key is missing,
						// so an entry without id, waterdt or info fails the whole parse.
						wObject.getInt("id");
						int magic = wObject.getInt("magic");
						double data = wObject.getDouble("data");
						wObject.getString("waterdt");
						wObject.getString("info");
						// magic selects the bucket. For example, entries with magic 0 and data
						// 10.5 and 20 give a first total of 30.5. Codes outside 0..6 are skipped.
						switch(magic){
						case 0:
							sums[0] += data;
							break;
						case 1:
							sums[1] += data;
							break;
						case 2:
							sums[2] += data;
							break;
						case 3:
							sums[3] += data;
							break;
						case 4:
							sums[4] += data;
							break;
						case 5:
							sums[5] += data;
							break;
						case 6:
							sums[6] += data;
							break;
						}
					}
					// Bucket order differs from field order: bucket 4 goes to usedzhiheji, bucket
					// 5 to duihuanjifenheji and bucket 6 to xiaofeiheji.
					hItem.chongzhiheji = (float)sums[0];
					hItem.jiajifenheji = (float)sums[1];
					hItem.jianjifenheji = (float)sums[2];
					hItem.buildjifenheji = (float)sums[3];
					hItem.usedzhiheji = (float)sums[4];
					hItem.duihuanjifenheji = (float)sums[5];
					hItem.xiaofeiheji = (float)sums[6];
					bResult = true;
				}else if(code.compareTo("error")==0){
					// Any code other than "success" or "error" keeps the default message.
					errorString = jsonObject.getString("error-string");
				}
			}catch(Exception ex){
				
			}
			// Stays false unless the success branch finished, so a partly parsed item is never
			// shown.
			return bResult;
		}
	}

}
