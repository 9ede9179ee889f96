/*
 * Builds a month-by-month report of member activity from January 2017 through the current month
 * and shows it newest first in an expandable list. For each month, loadHuiyuansDatas calls
 * getTongjiDatas to sum HyWaters rows by kind and getRegiesterHuiyuanCountsByMonth to count
 * Huiyuans registered that month. Both open swy_db.sqlite under GlobalVar.programpath, query a
 * half-open date range and close the database again, so a report of N months opens it 2N times.
 * onCreate turns the items into one group map and one child map per month for a
 * SimpleExpandableListAdapter.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.db.CreateDatabase;
import com.dalradex.inventory.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HuiyuanTongjiMonthsReportsOld extends Activity {
	/**
	 * One month of the report: its label, its count of new members and seven float sums filled
	 * from HyWaters by magic code.
	 */
	private class hytongjiReportItem{
		public String dtmonth = "";
		public int registercounts = 0;
		
		//充值合计
		public float chongzhiheji = 0.0f;
		//加积分合计
		public float jiajifenheji = 0.0f;
		//减积分合计
		public float jianjifenheji = 0.0f;
		//生成积分合计
		public float buildjifenheji = 0.0f;
		//兑换积分合计
		public float duihuanjifenheji = 0.0f;
		
		//使用余额
		public float usedzhiheji = 0.0f;
		//消费合计
		public float xiaofeiheji = 0.0f;
	}
	
	private ExpandableListAdapter mAdapter;
	private ExpandableListView expandableListView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huiyuanmonthsreports);
		setTitle("月统计报表");
		
		ActionBar actionBar =getActionBar();  
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,  
		        ActionBar.DISPLAY_HOME_AS_UP); 
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelistview);
		
		List<hytongjiReportItem> reportItems = loadHuiyuansDatas();
		
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		// Iterating backward puts the newest month at group 0.
		for (int i = reportItems.size()-1; i >=0; i--) {
			hytongjiReportItem groupItem = reportItems.get(i);
			Map<String, String> groupMap = new HashMap<String, String>();
			groupData.add(groupMap);
			groupMap.put("month", groupItem.dtmonth);
			// The month goes under both keys, so the group row shows it in text1 and text2 alike.
			groupMap.put("promit", groupItem.dtmonth);
			
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			Map<String, String> childrenMap = new HashMap<String, String>();
			children.add(childrenMap);
			childrenMap.put("registercount", String.valueOf(groupItem.registercounts));
			childrenMap.put("chongzhiheji", String.valueOf(groupItem.chongzhiheji));
			childrenMap.put("usedzhiheji", String.valueOf(groupItem.usedzhiheji));
			childrenMap.put("jiajifenheji", String.valueOf(groupItem.jiajifenheji));
			childrenMap.put("jianjifenheji", String.valueOf(groupItem.jianjifenheji));
			childrenMap.put("buildjifenheji", String.valueOf(groupItem.buildjifenheji));
			childrenMap.put("duihuanjifenheji", String.valueOf(groupItem.duihuanjifenheji));
			childrenMap.put("xiaofeiheji", String.valueOf(groupItem.xiaofeiheji));
			childData.add(children);
		}
		
		// Child keys map by position onto the ids in the following array, so xiaofeiheji appears
		// in tv_hytr_paymentmoneysheji. Reorder both arrays together.
		mAdapter = new SimpleExpandableListAdapter(this, groupData,
		        android.R.layout.simple_expandable_list_item_1,new String[]{"month","promit"},
				new int[]{android.R.id.text1, android.R.id.text2},childData,R.layout.huiyuanreports_item,
				new String[] { "registercount", "chongzhiheji", "usedzhiheji","jiajifenheji","jianjifenheji","buildjifenheji","duihuanjifenheji","xiaofeiheji" },
				new int[] { R.id.tv_hytr_registercounts,R.id.tv_hytr_chongzhiheji,R.id.tv_hytr_usedzhiheji,
				R.id.tv_hytr_jiajifenheji,R.id.tv_hytr_jianjifenheji,R.id.tv_hytr_buildjifenheji,R.id.tv_hytr_duihuanjifenheji,R.id.tv_hytr_paymentmoneysheji });
		expandableListView.setAdapter(mAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	//用2，返回02；用12，返回12
	private String formatMonth(int tmonth){
		if(tmonth<10)
			return "0"+tmonth;
		
		return String.valueOf(tmonth);
	}

	//返回某月注册会员数量
	private int getRegiesterHuiyuanCountsByMonth(int y,int m){
		int counts = 0;
		
		// Example: for m 3 the range runs from y-03-01 00:00:00 up to, but not including, y-04-01
		// 00:00:00. For m 12, month 13 is built first and then replaced by January of y+1.
		String startDate=y+"-"+formatMonth(m)+"-01 00:00:00";
		String endDate = y+"-"+formatMonth(m+1)+"-01 00:00:00";
		if(12 == m)
			endDate = String.valueOf(y+1)+"-01-01 00:00:00";
		
		String pathString = GlobalVar.programpath+"/swy_db.sqlite";
		SQLiteDatabase db = new CreateDatabase(HuiyuanTongjiMonthsReportsOld.this, 
				pathString).getReadableDatabase();
			// The bounds are bound as strings and compared as text, so the range holds while
			// registerdt uses this zero-padded form. Rows are counted by stepping the cursor
			// rather than with COUNT.
			Cursor cursor = db.rawQuery("select id from Huiyuans where registerdt>=? and registerdt<?",new String[]{startDate,endDate});
			while(cursor.moveToNext()){
				counts++;
			}
			cursor.close();
		db.close();
		
		return counts;
		
	}
	
	//函数获取某月流水总额;
	private hytongjiReportItem getTongjiDatas(int y,int m){
		
		// A new item starts every sum at zero, so a month without rows reports zeros.
		hytongjiReportItem reportItem = new hytongjiReportItem();
		
		//充值合计、加积分合计、减积分合计、生成积分合计、兑换积分合计，使用余额usedzhiheji 、消费合计xiaofeiheji
		
		String startDate=y+"-"+formatMonth(m)+"-01 00:00:00";
		String endDate = y+"-"+formatMonth(m+1)+"-01 00:00:00";
		// Same month range as the registration count, so both figures cover the same period.
		if(12 == m)
			endDate = String.valueOf(y+1)+"-01-01 00:00:00";
		
		//满足小于第二个月大于等于第一个月
		String pathString = GlobalVar.programpath+"/swy_db.sqlite";
		SQLiteDatabase db = new CreateDatabase(HuiyuanTongjiMonthsReportsOld.this, 
				pathString).getReadableDatabase();
			Cursor cursor = db.rawQuery("select magic, data from HyWaters where waterdt>=? and waterdt<?",new String[]{startDate,endDate});
			while(cursor.moveToNext()){
				int magic = cursor.getInt(cursor.getColumnIndex("magic"));
				float data = cursor.getFloat(cursor.getColumnIndex("data"));
				
				// Each row adds its data value to one sum picked by magic: 0 recharge, 1 points
				// added, 2 points deducted, 3 points generated, 4 balance used, 5 points redeemed,
				// 6 consumption. Other codes are ignored.
				switch (magic) {
				case 0:
					reportItem.chongzhiheji += data;
					break;
				case 1:
					reportItem.jiajifenheji += data;
					break;
				case 2:
					reportItem.jianjifenheji += data;
					break;
				case 3:
					reportItem.buildjifenheji += data;
					break;
				case 4:
					reportItem.usedzhiheji += data;
					break;
				case 5:
					reportItem.duihuanjifenheji += data;
					break;
				case 6:
					reportItem.xiaofeiheji += data;
					break;
				
				default:
					break;
				}
			}
			cursor.close();
		db.close();

		return reportItem;
	}
	
	//加载从2017年1月到当前月每月的统计数据
	private List<hytongjiReportItem> loadHuiyuansDatas(){
		// Year and month are read from the device clock once at load; the report is not refreshed
		// while the screen stays open.
		Calendar c = Calendar.getInstance(Locale.CHINA); 
		int currentYear =  c.get(Calendar.YEAR); 
		int currentMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
		
		List<hytongjiReportItem> reportItems = new ArrayList<hytongjiReportItem>();
		
		// Earlier years get all twelve months, and the current year stops at the current month: in
		// month 4 it adds months 1 to 4.
		for(int b=2017;b<=currentYear;b++){
			if(b==currentYear){
				for(int a=1;a<=currentMonth;a++){
					hytongjiReportItem tItem = getTongjiDatas(b,a);
					tItem.dtmonth = b+"-"+formatMonth(a);
					// The label and count are set here because getTongjiDatas fills only the money
					// and points sums.
					tItem.registercounts = getRegiesterHuiyuanCountsByMonth(b,a);
					
					reportItems.add(tItem);
				}
			}else{
				for(int a=1;a<=12;a++){
					hytongjiReportItem tItem = getTongjiDatas(b,a);
					tItem.dtmonth = b+"-"+formatMonth(a);
					tItem.registercounts = getRegiesterHuiyuanCountsByMonth(b,a);
					
					reportItems.add(tItem);
				}
			}
			
		}
	
		return reportItems;
	}
}
