/*
 * Lists every month from January 2017 through the current month, newest first, and on a tap shows
 * a dialog of that month's member statistics. onCreate builds the month list once and keeps two
 * parallel lists, display strings for the adapter and monthItem records, whose indices match the
 * list positions. A tap turns the chosen year and month into a start and end timestamp and starts
 * a QueryTimesWatersTask. The task posts the query in the background, sums the returned
 * transactions by their magic code into one hytongjiReportItem, and then shows either the totals
 * dialog or a toast with the error text.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyListActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuiyuanTongjiMonthsReports extends SwyListActivity {
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Holds the strings the adapter displays; index i must describe the same month as
	 * _allList.get(i).
	 */
	private List<String> showlist = new ArrayList<String>();
	/**
	 * Stays null until onCreate finishes; onListItemClick falls back to the default behaviour
	 * while it is null.
	 */
	private List<monthItem> _allList=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   	    setTitle("月统计报表");
   	    ActionBar ab = getActionBar();
   	    int options = ab.getDisplayOptions();
   	    // XOR with the current options flips the home-as-up bit, and the mask limits the change to
   	    // that one flag.
   	    ab.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
   	    List<monthItem> mlist = loadTongjiMonths();
   	    for(int i = 0; i < mlist.size(); ++i) {
   	        monthItem mitem = mlist.get(i);
   	        showlist.add(mitem.showmonth);
   	    }
   	    _allList = mlist;
   	    mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, showlist );
	    ListView sl = getListView();
	    sl.setAdapter(mAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    if( null != _allList ){
	    	// The position is used directly as an index because both lists were filled from mlist
	    	// in the same order.
	    	monthItem mitem = _allList.get(position);
	    	getTongjiDatas(mitem.year,mitem.month);
	    }else
	    	super.onListItemClick(l, v, position, id);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Finishing does not consume the event: super is still called and its result returned for
	// every item.
	if (item.getItemId() == android.R.id.home) {
	    finish();
	}        
	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Pads to two digits: 3 becomes "03", while 11 stays "11". Values of 10 or more are left as
     * they are, so 13 gives "13".
     */
    private String formatMonth(int mm){
    	String df = "";
    	if( mm < 10 )
    		df = "0"+mm;
    	else
    		df = String.valueOf(mm);
    	return df;
    }
    private void getTongjiDatas(int yy,int mm){
    	String sTime = yy+"-"+formatMonth(mm)+"-01 00:00:00";
    	// For March 2019 the range is "2019-03-01 00:00:00" to "2019-04-01 00:00:00". For
    	// December, mm+1 would give month 13, so the next line replaces the end with January 1 of
    	// the following year.
    	String eTime = yy+"-"+formatMonth(mm+1)+"-01 00:00:00";
    	if( 12 == mm )
    		eTime = (yy+1)+"-01-01 00:00:00";
    	
    	QueryTimesWatersTask getTW = new QueryTimesWatersTask();
    	// The first parameter is the request body and the second becomes the dialog title, such as
    	// "2019年3月".
    	getTW.execute( "code=query-huiyuan-waters-tongji&phone="+GlobalVar.current_phone+
    			"&startdt="+sTime+"&stopdt="+eTime,yy+"年"+mm+"月");
    }
    
    /**
     * Each float total sums the data values of one magic code. The dialog only reads these totals
     * after a successful parse.
     */
    private class hytongjiReportItem {
	public String dtmonth="";
	public int registercounts = 0;
	public float chongzhiheji = 0;
	public float jiajifenheji = 0;
	public float jianjifenheji = 0;
	public float buildjifenheji = 0;
	public float duihuanjifenheji = 0;
	public float usedzhiheji = 0;
	public float xiaofeiheji = 0;
    }
    
    private class monthItem {
    	public monthItem (){
    		showmonth="";
    		year=0;
    		month=0;
    	}
	public String showmonth;
	public int year;
	public int month;
    }
    
    /**
     * A new task is created for each tap, so hItem starts at zero and totals never carry over from
     * an earlier month.
     */
    private class QueryTimesWatersTask extends AsyncTask <String, Void, Boolean>{
    	/**
    	 * Replaced only when the server answers with code "error". Any other failure shows this
    	 * default text.
    	 */
    	private String errorString = "访问失败?";
    	private hytongjiReportItem hItem = new hytongjiReportItem();
    	
    	
	@Override
	protected void onPostExecute(Boolean result) {
	    if( result ) {
		hytongjiReportItem hy = hItem;
		LayoutInflater reportsInflater = LayoutInflater.from(HuiyuanTongjiMonthsReports.this);
		final View additional_reports_view = reportsInflater.inflate(R.layout.huiyuanreports_item, null);
		TextView regCountss = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_registercounts);
		regCountss.setText(String.valueOf(hy.registercounts));
		TextView chongzhis = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_chongzhiheji);
		chongzhis.setText(String.valueOf(hy.chongzhiheji));
		TextView usedzhis = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_usedzhiheji);
		usedzhis.setText(String.valueOf(hy.usedzhiheji));
		TextView jiajifens = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_jiajifenheji);
		jiajifens.setText(String.valueOf(hy.jiajifenheji));
		TextView jianjifens = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_jianjifenheji);
		jianjifens.setText(String.valueOf(hy.jianjifenheji));
		TextView buildjifens = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_buildjifenheji);
		buildjifens.setText(String.valueOf(hy.buildjifenheji));
		TextView duihuanjifens = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_duihuanjifenheji);
		duihuanjifens.setText(String.valueOf(hy.duihuanjifenheji));
		TextView xiaofeis = (TextView)additional_reports_view.findViewById(R.id.tv_hytr_paymentmoneysheji);
		xiaofeis.setText(String.valueOf(hy.xiaofeiheji));
		
		// The title comes from dtmonth, which doInBackground set from the second execute
		// parameter.
		AlertDialog.Builder reportBuilder = new AlertDialog.Builder(HuiyuanTongjiMonthsReports.this);
		reportBuilder.setTitle(hy.dtmonth)
			   .setView(additional_reports_view)
			   .setPositiveButton(R.string.okay, null)
			   .create()
			   .show();

	    }else
		Toast.makeText(HuiyuanTongjiMonthsReports.this, errorString, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCancelled() {
	    super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(String... params) {
	    // Runs the network post synchronously on the worker thread and returns the response text
	    // that is parsed below.
	    String string_url = WebPostAndroidWorker.doInBackground(
		    "http://203.0.113.1:8050/tablet-huiyuan-page.aspx", params[0]);
	    boolean result = false;
	    try {
			// A response that is not a JSON object makes the cast throw, which the catch turns
			// into false.
			JSONObject jsonObjs = (JSONObject)new JSONTokener(string_url).nextValue();
			String code = jsonObjs.getString("code");
			// A code other than "success" or "error" leaves result false and errorString
			// unchanged.
			if (code.compareTo("success") == 0) {
				hItem.dtmonth = params[1];
				hItem.registercounts = jsonObjs.getInt("registerusercounts");
				JSONArray hyWaters = jsonObjs.getJSONArray("waters");
				for(int i=0; i<hyWaters.length(); ++i){
					JSONObject wat = hyWaters.getJSONObject(i);
					int hyid = wat.getInt("id");
					int hymagic = wat.getInt("magic");
					// The amount is read as a double and narrowed to float before it is summed.
					float hydata = (float)wat.getDouble("data");
					String waterdt=wat.getString("waterdt");
					String info=wat.getString("info");
					// Magic codes outside 0 to 6 match no case and are left out of every total.
					switch(hymagic){
					case 0://充值
						hItem.chongzhiheji += hydata;
						break;
					case 1://加积分
						hItem.jiajifenheji += hydata;
						break;
					case 2://减积分
						hItem.jianjifenheji += hydata;
						break;
					case 3://建台Build
						hItem.buildjifenheji += hydata;
						break;
					case 4://zhiUse
						hItem.usedzhiheji += hydata;
						break;
					case 5://兑换积分
						hItem.duihuanjifenheji += hydata;
						break;
					case 6://消费
						hItem.xiaofeiheji += hydata;
						break;
					}
				}
				result =  true;
			} else if (code.compareTo("error") == 0) {
				errorString = jsonObjs.getString("error-string");
				result =  false;
			}
	    } catch (Exception e) {
			result = false;
	    }
	    return result;
	}
}
    
    private List<monthItem> loadTongjiMonths(){
	   	 Calendar calendar = Calendar.getInstance(Locale.CHINA);
	   	 int yy = calendar.get(Calendar.YEAR);
		 // Calendar.MONTH is zero-based, so +1 gives 1 to 12.
		 int mm = calendar.get(Calendar.MONTH)+1;
		 List<monthItem> _list = new ArrayList<monthItem>();
		 // In March 2018 this yields 12 months for 2017 plus 3 for 2018, 15 entries in all.
		 for( int i=2017; i<=yy;++i ){
			 if( i == yy ){//当年
				 for(int j=1; j<=mm;++j){
					 monthItem mitem = new monthItem();
					 String _dt = i + "年" + j + "月";
					 mitem.year = i;
					 mitem.month= j;
					 mitem.showmonth=_dt;
					 // Inserting at index 0 reverses the order of generation, so the current month
					 // comes first and January 2017 comes last.
					 _list.add(0, mitem);
				 }
			 }else{//往年
				 for(int j=1;j<=12;++j){
					 monthItem mitem = new monthItem();
					 String _dt = i+"年"+j+"月";
					 mitem.year = i;
					 mitem.month= j;
					 mitem.showmonth=_dt;
					 _list.add(0, mitem);
				 }
			 }
		 }
		 return _list;
    } 
}
