/*
 * Builds a POS sales statistics report as a table of TextViews, grouped either by goods item or by
 * day. A date range is chosen: today by default, or from the action-bar popup menu or a custom
 * date dialog. loadBettwenTimesFragment then clears the shared posbillItems list and starts
 * QueryTimesWatersTask, which fills that list in the background through PublicQuery. On success,
 * jieXiPOSSaleDatas uses _reportid to pick an aggregation and rebuilds ll_linearLayout. Switching
 * the segment control re-aggregates the bills already loaded without querying again. The same
 * _reportid also selects TBWIDTH_0 or TBWIDTH_1 for column widths, so a row never has more cells
 * than the matching width array.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.PosItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class POSSaleTongjiForm extends SwyActivity
{
	private TextView tv_titleView = null;
	private LinearLayout ll_linearLayout=null;
	/**
	 * Set only by the segment control. It selects both the aggregation in jieXiPOSSaleDatas and
	 * the width array in appendOnceToTable.
	 */
	private int _reportid=0;		//0=商品统计报表，1=按日期统计
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salebuytongji_reports);
        
        setTitle("POS前台销售统计报表");
        
        //返回键
        ActionBar ab = getActionBar();
        // XOR flips the DISPLAY_HOME_AS_UP bit and the mask limits the change to that bit, so the
        // up arrow appears when it was off. Its clicks arrive as android.R.id.home in
        // onOptionsItemSelected, which finishes the activity.
        ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        
        tv_titleView = (TextView)this.findViewById(R.id.tv_title);
        ll_linearLayout=(LinearLayout)this.findViewById(R.id.ll_tablecontent);
        //自定义
        SegmentControlView scv_view=(SegmentControlView)this.findViewById(R.id.segmentControlView);
        scv_view.setViewWidthPx(dp2px(80));
        scv_view.setViewHeightPx(dp2px(30));
        String[] segmentstrs={"按商品","按日期"};
        scv_view.initData(segmentstrs);
        
        // This runs before the listener below is attached, so it cannot call jieXiPOSSaleDatas
        // through that listener. The first data comes from loadTodayOrYesterdayFragment(0).
        scv_view.btnClick(0);	//设置默认选择项
        scv_view.setSegmentControlViewViewOnClickListener(new SegmentControlView.SegmentControlViewOnClickListener() {
			
			@Override
			public void onBtnClickReturn(int index) {
				// Re-renders from the bills already in posbillItems. No new query is made, so the
				// date range stays the same.
				_reportid=index;	//第几个被选择
				jieXiPOSSaleDatas();
			}
		});
        
        //默认加载今日数据
        loadTodayOrYesterdayFragment(0);
    }
	
	private int dp2px(float dpValue) {
    	final float scale = getResources().getDisplayMetrics().density;
    	// Adding 0.5 rounds to the nearest pixel. For example, 80dp at density 1.5 gives 120.5,
    	// which truncates to 120.
    	return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * The width is used as raw pixels. TBWIDTH values reach this method without passing through
	 * dp2px.
	 */
	private View createonceview(String strvalue,int widthPx)
    {
    	TextView tv=new TextView(this);
    	tv.setText(strvalue);
    	tv.setGravity(Gravity.CENTER);
    	tv.setTextSize(12);
    	tv.setLayoutParams(new ViewGroup.LayoutParams(widthPx,ViewGroup.LayoutParams.WRAP_CONTENT));
    	return tv;
    }
	
	private View getspaceview()
	{
		View widthview=new View(this);
		widthview.setBackgroundColor(Color.LTGRAY);
		// A one-pixel-high light grey rule, added under every table row.
		widthview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
		return widthview;
	}
	
	private View getlineview()
	{
		View widthview=new View(this);
		widthview.setBackgroundColor(Color.LTGRAY);
		// A one-pixel-wide vertical rule, placed between two cells.
		widthview.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
		return widthview;
	}
	
	/**
	 * A bkcolorResId of -1 means no background; only the header passes a colour. Each cell's width
	 * is looked up by column index, so rowdata must not be longer than the width array for the
	 * current _reportid.
	 */
	private void appendOnceToTable(Object[] rowdata,int bkcolorResId)
	{
		LinearLayout ll_layout=new LinearLayout(this);
		ll_layout.setOrientation(LinearLayout.HORIZONTAL);
		ll_layout.setGravity(Gravity.CENTER_VERTICAL);
		
		//背景色
		if(bkcolorResId!=-1)
			ll_layout.setBackgroundColor(getResources().getColor(bkcolorResId));
		ll_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		for(int i=0;i<rowdata.length;i++)
		{
			// Cells are rendered with toString, so counts and sums show as Java prints them, while
			// the derived columns are pre-formatted through GlobalVar.getSmartF.
			String strvalue=rowdata[i].toString();
			
			if(_reportid==0)
				ll_layout.addView(createonceview(strvalue,TBWIDTH_0[i]));
			else if(1==_reportid)
				ll_layout.addView(createonceview(strvalue,TBWIDTH_1[i]));
			
			// Separators go only between cells, so n cells get n-1 vertical rules.
			if(i<rowdata.length-1)
				ll_layout.addView(getlineview());
		}
		
		//添加到表格
		ll_linearLayout.addView(ll_layout);
		ll_linearLayout.addView(getspaceview());
	}
	
	/**
	 * Merges one bill line into the per-goods list, matching on gooditem.number with a linear
	 * search. A posmodel of -1 means a return bill: its quantity and money go into the back
	 * fields, and it makes the signed rebate and cost sums smaller.
	 */
	private void diejiaOneGoodToOnlyList(List<posreportGoodsItem> resourcelists_items,PosItem onepositem,int posmodel)
	{
		//判断该GoodsItem是否重复
    	posreportGoodsItem repeatitem=null;
    	for(posreportGoodsItem tmpitem:resourcelists_items)
    	{
    		if(onepositem.gooditem.number.compareTo(tmpitem.gooditem.number)==0)
    		{
    			repeatitem=tmpitem;
    			break;
    		}
    	}
    	
    	if(repeatitem==null)
    	{
    		repeatitem=new posreportGoodsItem();
    		// The GoodsItem from the first line seen for a number supplies the identity columns
    		// for that row.
    		repeatitem.gooditem=onepositem.gooditem;
    		resourcelists_items.add(repeatitem);
    	}
    				    	
    	//累加
    	float fTotalMoney=onepositem.price*onepositem.count*onepositem.rebate/100.0f;
    	int model=-1==posmodel?-1:1;
    				    	
    	//数量金额
    	if(-1==posmodel)
    	{
    		repeatitem.backcounts+=onepositem.count;
    		repeatitem.backmoneys+=fTotalMoney;
    	}
    	else
    	{			    		
    		repeatitem.salecounts+=onepositem.count;
    		repeatitem.salemoneys+=fTotalMoney;
    	}
    		    	
    	//折扣
    	repeatitem.rebates+=model*onepositem.count*onepositem.rebate;
    	
    	//成本
		repeatitem.costmoneys+=model*onepositem.count*onepositem.cost;
	}
	
	/**
	 * Decodes every loaded bill into lines, merges them per goods number, and then redraws the
	 * table. The header comes first, then one row per goods item in first-seen order, then a total
	 * row.
	 */
	private void jiexiGoodsListDatas()
	{
		List<posreportGoodsItem> posreport_goodslist_items=new ArrayList<posreportGoodsItem>();
		
		//jiexi
		for(PosBillItem posiitem:posbillItems)
		{			
			List<PosItem> posItems= PlatformFunc.decodeGoodsListFromPosBill(posiitem.goodslist);
			
			for(int i=0;i<posItems.size();i++)
			{									
				//累加到goodslist并统计
				diejiaOneGoodToOnlyList(posreport_goodslist_items,posItems.get(i),posiitem.model);					    			
			}
		}			        

		//清空表格数据
        ll_linearLayout.removeAllViews();
		
		//表头
		appendOnceToTable(new Object[]{"序号","商品编号","条码","商品名称","规格","单位",
									   "销售量","销售金额(元)","退货量","退货金额(元)",
									   "实销量","实销金额(元)","实销均价(元)","毛利(元)","毛利率(%)","折扣(%)"},R.color.steelblue);
		//每条记录
		float totalsalescounts=0,totalsalesmoneys=0,totalbackcounts=0,totalbackmoneys=0,totalcostmoneys=0,totalrebates=0;
		
		int nIndex=1;
		for(posreportGoodsItem onepositem:posreport_goodslist_items)
		{			
			// Net figures subtract returns from sales. For example, sales money 100, return money
			// 20 and signed cost 50 give net 80, gross profit 30 and a rate of 0.375, shown as
			// 37.5.
			float realsalescounts=onepositem.salecounts-onepositem.backcounts;
			float realsalesmoneys=onepositem.salemoneys-onepositem.backmoneys;
			float realgrossprofit=realsalesmoneys-onepositem.costmoneys;	//毛利
			float grossprofitrate=realsalesmoneys==0?0:(realgrossprofit)/realsalesmoneys;		//毛利率
			// Count-weighted average rebate percent over net quantity, as built up in
			// diejiaOneGoodToOnlyList.
			float realrebatefloat=realsalescounts==0?0:onepositem.rebates/realsalescounts;		//折扣
			
			appendOnceToTable(new Object[]{nIndex++,onepositem.gooditem.number,onepositem.gooditem.barcode,onepositem.gooditem.name,onepositem.gooditem.format,onepositem.gooditem.unit,
					onepositem.salecounts,onepositem.salemoneys,onepositem.backcounts,onepositem.backmoneys,
					realsalescounts,realsalesmoneys,GlobalVar.getSmartF(realsalescounts==0?0:realsalesmoneys/realsalescounts),
					GlobalVar.getSmartF(realgrossprofit),
					GlobalVar.getSmartF(grossprofitrate*100),
					GlobalVar.getSmartF(realrebatefloat)},-1);
			
			//合计
			totalsalescounts+=onepositem.salecounts;
			totalsalesmoneys+=onepositem.salemoneys;
			totalbackcounts+=onepositem.backcounts;
			totalbackmoneys+=onepositem.backmoneys;
			// This accumulator collects each row's gross profit, not its cost. The total row's
			// profit and profit-rate columns are derived from it.
			totalcostmoneys+=realgrossprofit;
			totalrebates+=onepositem.rebates;
		}
		
		float totalrealsalescounts=totalsalescounts-totalbackcounts;
		float totalrealsalesmoneys=totalsalesmoneys-totalbackmoneys;
		// Six cells, "合计" plus five blanks, sit under the six identity columns so the totals line
		// up with the numeric columns.
		appendOnceToTable(new Object[]{"合计","","","","","",
				totalsalescounts,totalsalesmoneys,totalbackcounts,totalbackmoneys,
				totalrealsalescounts,totalrealsalesmoneys,
				GlobalVar.getSmartF(totalrealsalescounts==0?0:totalrealsalesmoneys/totalrealsalescounts),
				GlobalVar.getSmartF(totalcostmoneys),
				GlobalVar.getSmartF(totalrealsalesmoneys==0?0:(totalcostmoneys/totalrealsalesmoneys)*100),GlobalVar.getSmartF(totalrealsalescounts==0?0:totalrebates/totalrealsalescounts)},-1);
	}
	
	/**
	 * Groups bills by the first ten characters of dt, the date part when dt starts with a
	 * yyyy-MM-dd form. Unlike the goods report, money here comes from each bill's paymoney rather
	 * than from line price, count and rebate. Counts are numbers of bills, not quantities.
	 */
	private void diejiaOneDayToOnlyList(List<posreportDayItem> resourcelists_items,PosBillItem onepositem,float onebillcostmoneys)
	{
		//判断该DayItem是否重复
		String onedatestr=onepositem.dt.substring(0, 10);
    	posreportDayItem repeatitem=null;
    	for(posreportDayItem tmpitem:resourcelists_items)
    	{
    		if(tmpitem.day.compareTo(onedatestr)==0)
    		{
    			repeatitem=tmpitem;
    			break;
    		}
    	}
    	
    	if(repeatitem==null)
    	{
    		repeatitem=new posreportDayItem();
    		repeatitem.day=onedatestr;
    		resourcelists_items.add(repeatitem);
    	}
    				    					    				    	
    	//累加				    	
    	//数量金额
    	if(-1==onepositem.model)
    	{
    		repeatitem.backbillcounts++;
    		repeatitem.backmoneys+=onepositem.paymoney;
    	}
    	else
    	{
    		repeatitem.salebillcounts++;
    		repeatitem.salemoneys+=onepositem.paymoney;
    	}
    	
    	//成本
		repeatitem.costmoneys+=((-1==onepositem.model)?-1:1)*onebillcostmoneys;	
	}
	
	/**
	 * Works out each bill's cost as the sum of count*cost over its decoded lines and merges it
	 * into the per-day list. It then redraws the table: header, one row per day in first-seen
	 * order, and a total row.
	 */
	private void jiexiDayListDatas()
	{
		List<posreportDayItem> posreport_daylist_items=new ArrayList<posreportDayItem>();
		//jiexi
		for(PosBillItem posiitem:posbillItems)
		{
			//...单号的成本
			float oneposcostmoneys=0.0f;
			
			List<PosItem> posItems= PlatformFunc.decodeGoodsListFromPosBill(posiitem.goodslist);
			
			for(int i=0;i<posItems.size();i++)
			{
				PosItem onepositem=posItems.get(i);				
				// For example, lines of 2 at cost 5 and 1 at cost 8 give a bill cost of 18.
				oneposcostmoneys+=onepositem.count*onepositem.cost;
			}
			
			
			//累加到daylist并统计
			diejiaOneDayToOnlyList(posreport_daylist_items,posiitem,oneposcostmoneys);	
		}			        

		//清空表格数据
        ll_linearLayout.removeAllViews();
        
		//表头
		appendOnceToTable(new Object[]{"序号","日期",
									   "销售单数","销售金额(元)","退货单数","退货金额(元)","实销单数","实销金额(元)",
									   "实销均价(元)","毛利(元)","毛利率(%)"},R.color.steelblue);
		
		//每条记录
		int totalsalescounts=0,totalbackcounts=0;
		float totalsalesmoneys=0,totalbackmoneys=0,totalcostmoneys=0;
		
		int nIndex=1;
		for(posreportDayItem onepositem:posreport_daylist_items)
		{						
			// Net bill count is sale bills minus return bills. The average column below is
			// therefore net money per net bill, not per unit.
			int   realsaleoncts=onepositem.salebillcounts-onepositem.backbillcounts;
			float realsalemoneys=onepositem.salemoneys-onepositem.backmoneys;
			float realgrossprofit=realsalemoneys-onepositem.costmoneys;	//毛利
			float grossprofitrate=realsalemoneys==0?0:(realgrossprofit)/realsalemoneys;		//毛利率
			
			appendOnceToTable(new Object[]{nIndex++,onepositem.day,
					onepositem.salebillcounts,onepositem.salemoneys,onepositem.backbillcounts,onepositem.backmoneys,realsaleoncts,realsalemoneys,GlobalVar.getSmartF(realsaleoncts==0?0:realsalemoneys/realsaleoncts),
					GlobalVar.getSmartF(realgrossprofit),
					GlobalVar.getSmartF(grossprofitrate*100)},-1);
			
			//合计
			totalsalescounts+=onepositem.salebillcounts;
			totalsalesmoneys+=onepositem.salemoneys;
			totalbackcounts+=onepositem.backbillcounts;
			totalbackmoneys+=onepositem.backmoneys;
			// As in the goods report, this total collects gross profit per day, and the total
			// row's profit columns use it.
			totalcostmoneys+=realgrossprofit;
		}
		
		int totalrealsalescounts=totalsalescounts-totalbackcounts;
		float totalrealsalesmoneys=totalsalesmoneys-totalbackmoneys;
		appendOnceToTable(new Object[]{"合计","",
				totalsalescounts,totalsalesmoneys,totalbackcounts,totalbackmoneys,
				totalrealsalescounts,totalrealsalesmoneys,
				GlobalVar.getSmartF(totalrealsalescounts==0?0:totalrealsalesmoneys/totalrealsalescounts),
				GlobalVar.getSmartF(totalcostmoneys),
				GlobalVar.getSmartF(totalrealsalesmoneys==0?0:(totalcostmoneys/totalrealsalesmoneys)*100)},-1);
	}
	
	/**
	 * Pixel widths, one per column. The 16 entries match the goods header and the 11 entries match
	 * the day header, in order.
	 */
	private final Integer[] TBWIDTH_0={100,150,240,250,150,100,120,150,150,150,150,150,150,150,150,150};
	private final Integer[] TBWIDTH_1={100,200,150,200,150,150,150,150,150,150,150};		//日
	
	/**
	 * Any _reportid other than 0 or 1 does nothing, and the table that is already drawn stays on
	 * screen.
	 */
	public void jieXiPOSSaleDatas()
	{
		if(_reportid==0)
			jiexiGoodsListDatas();
		else if(1==_reportid)
			jiexiDayListDatas();
	}
	
	/**
	 * Shared between threads over time. It is cleared on the UI thread before each query, filled
	 * by doInBackground, and then read on the UI thread by the aggregation methods.
	 */
	private List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();
	/**
	 * Takes the start and end time strings as its two parameters and reports whether the query
	 * succeeded.
	 */
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() 
		{
			// Shows a progress dialog for the length of the query. It is dismissed in
			// onPostExecute whatever the result.
			dialog = ProgressDialog.show(POSSaleTongjiForm.this, "", "正在查询数据，请稍候...");
			ActivityCollector.closeWith(POSSaleTongjiForm.this, this, dialog);
		}
		
		@Override
		protected void onPostExecute(Boolean bret) {

			if (bret) {
				jieXiPOSSaleDatas();
			} 
			else {
				Toast.makeText(POSSaleTongjiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
			}
			if(dialog!=null)
				dialog.dismiss();
		}
 
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... urldate_args) {
			// The shared list is passed in to be filled, and the result reports success.
			return PublicQuery.getPOSSaleTongjiReport(urldate_args[0], urldate_args[1],posbillItems);
		}
	}
	
	//------------------------------------------------
	//选择时间段函数
	private void loadBettwenTimesFragment(String stime_str,String etime_str,String curtimename)
	{
		// The title shows the range name on the first line and the bounds in brackets below it.
		tv_titleView.setText(curtimename+"\n["+stime_str+" 至 "+etime_str+"]");
		
		//clear data
		posbillItems.clear();
		new QueryTimesWatersTask().execute(stime_str,etime_str);
	}
	
	//今日，1=昨日，0=今日
	private void loadTodayOrYesterdayFragment(int bYesterday)
	{
		 // Calendar.getInstance uses the device's default time zone, so "today" is the local date.
		 Calendar calendar = Calendar.getInstance(Locale.CHINA);
		 if(1==bYesterday) {
			 calendar.add(Calendar.DATE, -1);
		 }
         int year = calendar.get(Calendar.YEAR);
         // Calendar.MONTH is zero-based, so 1 is added to get 1–12.
         int month = calendar.get(Calendar.MONTH)+1;
         int day = calendar.get(Calendar.DATE);
        
         // The bounds cover the whole day, from 00:00:00 up to 23:59:59.
         String stime_str = year+"-"+formatZero(month)+"-"+formatZero(day)+" 00:00:00";
         String etime_str = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
        
         loadBettwenTimesFragment(stime_str,etime_str,(1==bYesterday)?"昨日":"今日");
	}
	
	//不足两位补0
	private String formatZero(int num)
	{
			String string = "";
			if(num < 10){
					string = "0" + num;
			} else {
					string = String.valueOf(num);
			}
			return string;
	}
	
	//--------------------------------------------
	//ActionBar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 菜单点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.choosereports_item:
            //点击事件
        	View cliview=(View)findViewById(R.id.choosereports_item);
        	//显示menu的style
			Context wrapper = 
					new ContextThemeWrapper(POSSaleTongjiForm.this, R.style.PopupMenuStyle);
            PopupMenu popup = new PopupMenu(wrapper,cliview);
            //加载menu文件
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.reports_popup,popup.getMenu());
            //设置点击事件监听
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
						if(R.id.query_yesterday==item.getItemId())
					        {
					        	loadTodayOrYesterdayFragment(1);
					        }
					        else if(R.id.query_today==item.getItemId())
					        {
					        	loadTodayOrYesterdayFragment(0);
					        }
					        else if(R.id.query_thisweekday==item.getItemId())
					        {
					        	Calendar calendar = Calendar.getInstance(Locale.CHINA);
								int year = calendar.get(Calendar.YEAR);
								int month=calendar.get(Calendar.MONTH)+1;
						        int day = calendar.get(Calendar.DATE);
						        // The end bound is built before the calendar is moved back, so the
						        // week runs from Monday to today.
						        String etime_str = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
					        	//通过日历计算星期几
							    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
							    //计算距周一的天数
							    if(Calendar.MONDAY == dayOfWeek) {
							    	dayOfWeek=0;
							    } else if(Calendar.TUESDAY == dayOfWeek) {
							    	dayOfWeek=1;
							    } else if(Calendar.WEDNESDAY == dayOfWeek){
							    	dayOfWeek=2;
							    } else if(Calendar.THURSDAY == dayOfWeek){
							    	dayOfWeek=3;
							    } else if(Calendar.FRIDAY == dayOfWeek){
							    	dayOfWeek=4;
							    } else if(Calendar.SATURDAY == dayOfWeek) {
							    	dayOfWeek=5;
							    } else if(Calendar.SUNDAY == dayOfWeek) {
							    	dayOfWeek=6;
							    }
							    //通过日历操作
							    calendar.add(Calendar.DAY_OF_YEAR, dayOfWeek*-1);	//向前推算
						        
						        int yearMonday = calendar.get(Calendar.YEAR);
						        int monthMonday=calendar.get(Calendar.MONTH)+1;
						        int dayMonday = calendar.get(Calendar.DATE);
						        
						        String stime_str = yearMonday+"-"+formatZero(monthMonday)+"-"+formatZero(dayMonday)+" 00:00:00";
						        
						        loadBettwenTimesFragment(stime_str,etime_str,"本周");
					        }
					        else if(R.id.query_thismonth==item.getItemId())
					        {
					        	 Calendar calendar = Calendar.getInstance(Locale.CHINA);
					        	 int year = calendar.get(Calendar.YEAR);
					        	 int month = calendar.get(Calendar.MONTH)+1;
					        	 int day = calendar.get(Calendar.DATE);
					        	 String etime_str = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
					
					             // The month range starts on day 01 of the current month and ends
					             // today.
					             String stime_str = year+"-"+formatZero(month)+"-01 00:00:00";
					             loadBettwenTimesFragment(stime_str,etime_str,"本月");
					        }
					        else if(R.id.query_thisthreemonth==item.getItemId())
					        {
					        	Calendar calendar = Calendar.getInstance(Locale.CHINA);
					        	 int year = calendar.get(Calendar.YEAR);
					        	 int month = calendar.get(Calendar.MONTH)+1;
					        	 int day = calendar.get(Calendar.DATE);
					        	 String etime_str = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
					
					             int threemonth;
					             //计算所在的季度的开始月份
					             if (month >= 1 && month <= 3)
					                 threemonth = 1;
					             else if (month >= 4 && month <= 6)
					            	 threemonth = 4;
					             else if (month >= 7 && month <= 9)
					            	 threemonth = 7;
					             else if (month >= 10 && month <= 12)
					            	 threemonth = 10;
					             else
					            	 threemonth=0;
					             String stime_str = year+"-"+formatZero(threemonth)+"-01 00:00:00";
					             loadBettwenTimesFragment(stime_str,etime_str,"本季度");
					        }
					        else if(R.id.query_thisyear==item.getItemId())
					        {
					        	 Calendar calendar = Calendar.getInstance(Locale.CHINA);
					        	 int year = calendar.get(Calendar.YEAR);
					        	 int month = calendar.get(Calendar.MONTH)+1;
					        	 int day = calendar.get(Calendar.DATE);
					        	 String etime_str = year+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
					
					             // The year range runs from 1 January of the current year to
					             // today.
					             String stime_str = year+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";

					             loadBettwenTimesFragment(stime_str,etime_str,"本年度");
					        }
					        else if(R.id.query_thismydates==item.getItemId())
					        {
					        	startChooseDtDlg();
					        }
					// Returning true marks the popup click as handled, including items with no
					// matching branch.
					return true;
				}
            });
            //显示出来
            popup.show();
            break;
		default:
			break;
		}

		// The superclass runs for every item, including home after finish().
		return super.onOptionsItemSelected(item);
	}
	
	//选择任意起始日期
	private void startChooseDtDlg()
	{
		SelectDtUtil selDtUtil=new SelectDtUtil();
		selDtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
			
			@Override
			public void onSelectedReturn(String date_stime_str, String date_etime_str) {
				loadBettwenTimesFragment(date_stime_str,date_etime_str,"自定义日期");
			}
		});
		// The listener receives the chosen start and end strings and loads that range under the
		// title "自定义日期".
		selDtUtil.PopUpDtTime(POSSaleTongjiForm.this);
	}
	//---------------------------------------
	private class posreportDayItem	
	{
		public String day="";
		public int salebillcounts=0;
		public float salemoneys=0.0f;
		public int backbillcounts=0;
		public float backmoneys=0.0f;
		/**
		 * Signed bill cost: sale bills add to it and return bills subtract from it.
		 */
		public float costmoneys=0.0f;
	}
	/**
	 * One row of the goods report. Sale and return quantities and money are kept apart; rebates
	 * and costmoneys are signed sums, with return lines subtracted.
	 */
	private class posreportGoodsItem	
	{
		public GoodsItem gooditem=null;
		public float salecounts=0.0f;
		public float salemoneys=0.0f;
		public float backcounts=0.0f;
		public float backmoneys=0.0f;
		/**
		 * The sum of count*rebate, used later to get a count-weighted average rebate percent.
		 */
		public float rebates=0.0f;	//折扣之和
		public float costmoneys=0.0f;
	}
	
}
