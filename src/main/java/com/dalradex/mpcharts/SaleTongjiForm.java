/*
 * Builds a sales statistics screen: a date range (today at start, or one chosen from the popup
 * menu or a date dialog) is queried on a background task into two lists, sale bills and return
 * bills, and when the query succeeds they are folded into one of three tables plus a summary
 * block. The segment control sets _reportid, which picks both the aggregation (per good, per
 * customer, per day) and the column-width array used by appendOnceToTable. Switching segments
 * re-renders from the already loaded lists without querying again. Each aggregation adds sale
 * bills, subtracts return bills, rebuilds the table container from scratch and ends with a totals
 * row.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 销售统计报表
 * 0-按商品，1-按客户，2-按日期
 */
public class SaleTongjiForm extends SwyActivity {
    /**
     * Shows the range label and its start and end times; rewritten on every new query.
     */
    private TextView tv_titleView = null;
    /**
     * Holds the summary label/value rows built by showTheTongjiInfo.
     */
    private LinearLayout ll_tongjiinfo = null;
    /**
     * Table container; each report clears it with removeAllViews before appending header, data
     * rows and totals.
     */
    private LinearLayout ll_linearLayout = null;

    /**
     * Only 0, 1 and 2 are handled; any other value makes jieXiSaleDatas render nothing.
     */
    private int _reportid = 0; //0-商品，1-客户，2-日期

    /**
     * Both lists are cleared before each query and filled by the background task; return bills are
     * subtracted in every report and in the summary.
     */
    private List<SaleBillItem> salebillItems = new ArrayList<SaleBillItem>();
    private List<SaleBillItem> backbillItems = new ArrayList<SaleBillItem>();

    /**
     * Column widths in pixels, indexed by cell position, so every array must be at least as long
     * as its report's header: 11 goods columns, 8 customer columns, 5 day columns. A row with more
     * cells than widths throws ArrayIndexOutOfBoundsException.
     */
    private       Integer[] TBWIDTH_0 = new Integer[]{ 100, 150, 240, 250, 150, 100, 120, 150,150,150,150 };	//商品
    private       Integer[] TBWIDTH_1 = new Integer[]{ 100, 150, 200, 120, 150, 150, 150,150 };	//客户
    private       Integer[] TBWIDTH_2 = new Integer[]{ 100, 200, 120, 150, 150, };	//日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salebuytongji_reports);
        setTitle("销售统计报表");
        final ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        // The mask limits the change to DISPLAY_HOME_AS_UP, and the XOR flips that bit's current
        // value.
        actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        tv_titleView = (TextView)findViewById(R.id.tv_title);
        ll_tongjiinfo = (LinearLayout)findViewById(R.id.ll_tongjiinfo);
        ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);

        //实现segmentview控件
        SegmentControlView segmentcontrolview = (SegmentControlView)findViewById(R.id.segmentControlView);
        // Segment sizes are given in dp and converted to pixels for the current screen density.
        segmentcontrolview.setViewWidthPx(dp2px(80));
        segmentcontrolview.setViewHeightPx(dp2px(30));
        String[] items = {"按商品","按客户","按日期"};
        segmentcontrolview.initData(items);
        // Highlights the first segment so the selection matches the default _reportid of 0.
        segmentcontrolview.btnClick(0);

        segmentcontrolview.setSegmentControlViewViewOnClickListener(new SegmentControlView.SegmentControlViewOnClickListener()
        {
            @Override
            public void onBtnClickReturn(int index) {
                // Only the index changes here; the loaded bill lists are reused, so no new query
                // runs on a switch.
                _reportid = index;
                jieXiSaleDatas(); //设置报表
            }
        });

        // Starts the first query (today); the tables and summary appear only when the task
        // finishes.
        loadTodayOrYesterdayFragment(0); //优先显示今日
    }

    private int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 80dp at density 2.0 gives 160.5, truncated to 160.
        return (int) (dpValue * scale + 0.5f);
    }

    private View createtwiceitem(String name,String value)
    {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflates a label/value pair for the summary block; it is inflated without a parent, so
        // the layout params come from the container it is added to.
        View llItem = mInflater.inflate(R.layout.twice_value_aligen3, null);
        TextView tv_name = (TextView)llItem.findViewById(R.id.tv_twicename);
        TextView tv_value = (TextView)llItem.findViewById(R.id.tv_twicevalue);

        tv_name.setText(name);
        tv_value.setText(value);
        return llItem;
    }

    /**
     * 创建一个TextView控件，用于表头与表格融入
     * @param txt
     * 		创建的TextView的内容
     */

    private View createonceview(String txt,int width)
    {
        TextView tv = new TextView(this);
        tv.setText(txt);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        // The fixed pixel width is what lines the cells up into columns, because every row uses
        // the same width for the same index.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * 创建每行之间的分隔线
     */
    private View getspaceview()
    {
        //分割线
        View myview = new View(this);
        myview.setBackgroundColor(Color.LTGRAY);
        // Full-width, 1px horizontal line drawn under every table row.
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        myview.setLayoutParams(params2);

        return myview;
    }

    private View getlineview()
    {
        //分割线
        View myview = new View(this);
        myview.setBackgroundColor(Color.LTGRAY);
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                1, ViewGroup.LayoutParams.MATCH_PARENT);
        myview.setLayoutParams(params2);

        return myview;
    }

    //backcolor为-1时不设置背景色
    private void appendOnceToTable(Object[] rows,int backcolor)
    {
        // Renders one row: each cell is the toString of its entry, so entries must be non-null,
        // sized by the width array chosen by _reportid, with a vertical divider between cells but
        // not after the last; a horizontal divider follows the row.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        // -1 is also the ARGB value of opaque white, so white cannot be set as a row background
        // through this parameter.
        if(backcolor != -1) {
            ll.setBackgroundColor(backcolor);
        }
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params2);

        for(int i=0;i<rows.length;i++) {
            if(0==_reportid) {
                ll.addView(createonceview(rows[i].toString(),TBWIDTH_0[i]));
            } else if(1==_reportid) {
                ll.addView(createonceview(rows[i].toString(),TBWIDTH_1[i]));
            } else if(2==_reportid) {
                ll.addView(createonceview(rows[i].toString(),TBWIDTH_2[i]));
            }
            if(i<rows.length-1) {
                ll.addView(getlineview());
            }
        }

        ll_linearLayout.addView(ll);
        ll_linearLayout.addView(getspaceview());
    }

    /**
     * Merges one decoded line item into the per-good list. It finds the entry by linear search on
     * gooditem.number and creates one that shares the item's gooditem if none exists. isadd false
     * subtracts, so returns reduce the totals.
     */
    private void diejiaOneGoodToOnlyList(List<reportGoodsItem> onlylists,ChooseItem item, boolean isadd)
    {
        // Sign factor: +1 for sale lines, -1 for return lines.
        int tagf = isadd?1:-1;

        reportGoodsItem needitem = null;
        for(int i=0;i<onlylists.size();i++) {
            if (0 == item.gooditem.number.compareTo(onlylists.get(i).gooditem.number)) {
                needitem = onlylists.get(i);
                break;
            }
        }

        if(null==needitem){
            needitem = new reportGoodsItem();
            needitem.gooditem = item.gooditem;
            onlylists.add(needitem);
        }

        // Example: a sale line of 3 at price 10 and cost 6 gives count 3, money 30, cost 18; a
        // return of 1 then leaves 2, 20 and 12.
        needitem.realcounts += tagf * item.count;
        needitem.realmoneys += tagf * item.price * item.count;
        needitem.costmoneys += tagf * item.cost * item.count;
    }
    //对销售数据进行详解，按商品统计
    private void jiexiGoodsListDatas()
    {
        // Rows appear in the order each good is first seen, sales before returns.
        List<reportGoodsItem> onlylists = new ArrayList<reportGoodsItem>();

        for(SaleBillItem billitem:salebillItems) {
            // Each bill stores its goods as an encoded string, decoded again for every report
            // build.
            List<ChooseItem> myitems = PlatformFunc.decodeGoodsFromString(billitem.goodslist);
            for(int i=0;i<myitems.size();i++){
                diejiaOneGoodToOnlyList(onlylists,myitems.get(i),true);
            }
        }

        for(SaleBillItem billitem:backbillItems) {
            List<ChooseItem> myitems = PlatformFunc.decodeGoodsFromString(billitem.goodslist);
            for(int i=0;i<myitems.size();i++){
                diejiaOneGoodToOnlyList(onlylists,myitems.get(i),false);
            }
        }

        ll_linearLayout.removeAllViews();

        // Header with 11 columns, matching the length of TBWIDTH_0.
        appendOnceToTable(new Object[]{"序号","商品编号","条码","商品名称","规格","单位","销售量","销售额(元)","销售均价(元)","销售毛利(元)","毛利率(%)"},getResources().getColor(R.color.steelblue));

        float totalcounts = 0,totalmoneys= 0,totalrates= 0;
        int order = 1;
        for(reportGoodsItem ongis:onlylists) {
            // Margin rate as a fraction, e.g. money 20 and cost 12 give 0.4, shown as 40 after the
            // ×100 below.
            float myrate = ongis.realmoneys==0?0:(ongis.realmoneys-ongis.costmoneys)/ongis.realmoneys;
            // Count and money are shown unformatted; average price is money divided by count, e.g.
            // 20 / 2 = 10.
            appendOnceToTable(new Object[]{order++,ongis.gooditem.number,ongis.gooditem.barcode,ongis.gooditem.name,
                    ongis.gooditem.format,ongis.gooditem.unit,ongis.realcounts,
                    ongis.realmoneys,
                    GlobalVar.getSmartF(ongis.realcounts==0?0:ongis.realmoneys/ongis.realcounts),
                    GlobalVar.getSmartF(ongis.realmoneys-ongis.costmoneys),
                    GlobalVar.getSmartF(myrate*100)},-1);
            totalcounts += ongis.realcounts;
            totalmoneys += ongis.realmoneys;
            totalrates  += (ongis.realmoneys-ongis.costmoneys);
        }
        // Six blanks keep the totals under the count and money columns. The total average price
        // and margin rate are recomputed from the summed values, not averaged from the rows: goods
        // at 30/18 and 10/9 give margin 13 and rate 13/40 = 32.5%.
        appendOnceToTable(new Object[]{"合计","","","","","",
                totalcounts,totalmoneys,
                GlobalVar.getSmartF(totalcounts==0?0:totalmoneys/totalcounts),
                GlobalVar.getSmartF(totalrates),
                GlobalVar.getSmartF(totalmoneys==0?0:totalrates/totalmoneys*100)},-1);
    }

    /**
     * Merges one whole bill into the per-customer list, keyed by customernumber. Each bill counts
     * once, and a return bill lowers the bill count as well as the money. The discount is
     * goodsmoney times (100 - rebate) / 100, so rebate is a percentage kept: 200 at rebate 90 adds
     * 20.
     */
    private void diejiaOneCustomerToOnlyList(List<reportCustomerItem> onlylists,SaleBillItem item,float costall, boolean isadd)
    {
        int tagf = isadd?1:-1;
        reportCustomerItem needitem = null;
        for(int i=0;i<onlylists.size();i++) {
            if (0 == item.customernumber.compareTo(onlylists.get(i).customernumber)) {
                needitem = onlylists.get(i);
                break;
            }
        }

        if(null==needitem){
            needitem = new reportCustomerItem();
            needitem.customernumber = item.customernumber;
            onlylists.add(needitem);
        }

        needitem.realbillcounts += tagf * 1;
        needitem.realmoneys += tagf * item.money;
        needitem.youhuimoneys += tagf * item.youhui;
        needitem.zhekoumoneys += tagf * item.goodsmoney * (100-item.rebate) / 100.0f;
        // Cost comes from the caller, which sums it from the bill's decoded lines.
        needitem.costmoneys += tagf * costall;//得到具体的成本值
    }
    //按客户统计
    private void jiexiCustomersListDatas()
    {
        List<reportCustomerItem> onlylists = new ArrayList<reportCustomerItem>();

        for(SaleBillItem billitem:salebillItems) {
            // Bill cost is the sum of count × cost over the decoded lines, e.g. 2 × 5 + 1 × 8 =
            // 18.
            float costall = 0;
            List<ChooseItem> myitems = PlatformFunc.decodeGoodsFromString(billitem.goodslist);
            for(int i=0;i<myitems.size();i++){
                costall += myitems.get(i).count * myitems.get(i).cost;
            }
            diejiaOneCustomerToOnlyList(onlylists,billitem,costall,true);
        }

        for(SaleBillItem billitem:backbillItems) {
            float costall = 0;
            List<ChooseItem> myitems = PlatformFunc.decodeGoodsFromString(billitem.goodslist);
            for(int i=0;i<myitems.size();i++){
                costall += myitems.get(i).count * myitems.get(i).cost;
            }
            diejiaOneCustomerToOnlyList(onlylists,billitem,costall,false);
        }

        ll_linearLayout.removeAllViews();

        // Eight columns, matching TBWIDTH_1.
        appendOnceToTable(new Object[]{"序号","客户编号","客户名称","销售单数","销售额(元)","销售毛利(元)","折扣额(元)","优惠额(元)"},getResources().getColor(R.color.steelblue));

        // Reuses the item type as a totals accumulator; its customernumber stays unset and is
        // never shown.
        reportCustomerItem totalitem = new reportCustomerItem();
        int order = 1;
        for(reportCustomerItem ongis:onlylists) {
            float myrate = (ongis.realmoneys - ongis.costmoneys);
            // The customer name is looked up for each row from the stored number; discount and
            // offer amounts are shown unformatted.
            appendOnceToTable(new Object[]{order++,ongis.customernumber, PlatformFunc.getCustomerName(ongis.customernumber),
                    ongis.realbillcounts,ongis.realmoneys,
                    GlobalVar.getSmartF(myrate),ongis.zhekoumoneys,
                    ongis.youhuimoneys
                    },-1);
            totalitem.realbillcounts += ongis.realbillcounts;
            totalitem.realmoneys += ongis.realmoneys;
            totalitem.costmoneys += ongis.costmoneys;
            totalitem.zhekoumoneys += ongis.zhekoumoneys;
            totalitem.youhuimoneys += ongis.youhuimoneys;
        }
        // Total gross margin is total money minus total cost.
        float myrate0 = totalitem.realmoneys-totalitem.costmoneys;

        appendOnceToTable(new Object[]{"合计","","",
                totalitem.realbillcounts,totalitem.realmoneys,
                GlobalVar.getSmartF(myrate0),totalitem.zhekoumoneys,
                totalitem.youhuimoneys},-1);
    }

    /**
     * Merges one bill into the per-day list. It groups on the first ten characters of dt, which is
     * the yyyy-MM-dd part when dt has the same layout as the query times. A dt shorter than ten
     * characters throws StringIndexOutOfBoundsException.
     */
    private void diejiaOneDayToOnlyList(List<reportDayItem> onlylists,SaleBillItem item, float costall,boolean isadd)
    {
        int tagf = isadd?1:-1;
        String myday = item.dt.substring(0,10); //得到日期

        reportDayItem needitem = null;
        for(int i=0;i<onlylists.size();i++) {
            if (0 == onlylists.get(i).day.compareTo(myday)) {
                needitem               = onlylists.get(i);
                break;
            }
        }

        if(null==needitem){
            needitem = new reportDayItem();
            needitem.day = myday;
            onlylists.add(needitem);
        }

        // Returns lower the day's bill count and money.
        needitem.realbillcounts += tagf * 1;
        needitem.realmoneys += tagf * item.money;
        needitem.costmoneys += tagf * costall;//得到具体的成本值
    }
    //处理对应时间内的数据，按日期统计
    private void jiexiDayListDatas()
    {
        List<reportDayItem> onlylists = new ArrayList<reportDayItem>();

        for(SaleBillItem billitem:salebillItems) {
            float costall = 0;
            List<ChooseItem> myitems = PlatformFunc.decodeGoodsFromString(billitem.goodslist);
            for(int i=0;i<myitems.size();i++){
                costall += myitems.get(i).count * myitems.get(i).cost;
            }
            diejiaOneDayToOnlyList(onlylists,billitem,costall,true);
        }

        for(SaleBillItem billitem:backbillItems) {
            float costall = 0;
            List<ChooseItem> myitems = PlatformFunc.decodeGoodsFromString(billitem.goodslist);
            for(int i=0;i<myitems.size();i++){
                costall += myitems.get(i).count * myitems.get(i).cost;
            }
            diejiaOneDayToOnlyList(onlylists,billitem,costall,false);
        }

        ll_linearLayout.removeAllViews();

        // Five columns, matching TBWIDTH_2.
        appendOnceToTable(new Object[]{"序号","日期","销售单数","销售额(元)","销售毛利(元)"},getResources().getColor(R.color.steelblue));

        float totalcounts = 0,totalmoneys= 0,totalrates= 0;
        int order = 1;
        for(reportDayItem ongis:onlylists) {
            float myrate = (ongis.realmoneys-ongis.costmoneys);
            appendOnceToTable(new Object[]{order++,ongis.day,ongis.realbillcounts,
                    ongis.realmoneys, GlobalVar.getSmartF(myrate)
                    },-1);
            totalcounts += ongis.realbillcounts;//数量是对单子进行合计，而不是按商品
            totalmoneys += ongis.realmoneys;
            totalrates  += (ongis.realmoneys-ongis.costmoneys);
        }
        // One blank aligns the totals under the bill count, money and margin columns.
        appendOnceToTable(new Object[]{"合计","",totalcounts,
                totalmoneys,
                GlobalVar.getSmartF(totalrates)
               },-1);
    }

    //得到统计数目
    private void showTheTongjiInfo()
    {
        // The summary uses only bill money, so it does not depend on the selected report; it is
        // refreshed after each query, not on a segment switch.
        float realmoneys = 0,returnmoneys = 0;
        for(SaleBillItem item:salebillItems) { realmoneys += item.money; }
        for(SaleBillItem item:backbillItems) { returnmoneys += item.money; }
        ll_tongjiinfo.removeAllViews();
        // Net bill count is sales minus returns, e.g. 10 sale bills and 2 return bills show 8.
        ll_tongjiinfo.addView(createtwiceitem("实销单数：",String.valueOf(salebillItems.size() - backbillItems.size())));
        ll_tongjiinfo.addView(createtwiceitem("实销金额：","￥"+GlobalVar.getF2(realmoneys - returnmoneys)));
        ll_tongjiinfo.addView(createtwiceitem("销售单数：",String.valueOf(salebillItems.size())));
        ll_tongjiinfo.addView(createtwiceitem("销售金额：","￥"+GlobalVar.getF2(realmoneys)));
        ll_tongjiinfo.addView(createtwiceitem("销售退货单数：",String.valueOf(backbillItems.size())));
        ll_tongjiinfo.addView(createtwiceitem("销售退货金额：","￥"+GlobalVar.getF2(returnmoneys)));
    }

    //在查询返回以后再解析
    public void jieXiSaleDatas()
    {
        // Chooses the builder from _reportid; called both after a query and when the segment
        // changes.
        if(0==_reportid) {
            jiexiGoodsListDatas();
        } else if(1==_reportid) {
            jiexiCustomersListDatas();
        } else if(2==_reportid) {
            jiexiDayListDatas();
        }
    }

    private void loadBettwenTimesFragment(String starttime,String endtime,String datausename)
    {
        // Title is the range label with the start and end times on a second line.
        tv_titleView.setText(datausename+"\n[" + starttime + " 至 " + endtime + "]");

        // Lists are cleared before the task starts so results from the previous range are not
        // mixed in; the task gets start and end as timeslots[0] and [1].
        salebillItems.clear();
        backbillItems.clear();
        new QueryTimesWatersTask().execute(new String[]{starttime, endtime});
    }

    //加载今日。0-today，1-yesterday
    private void loadTodayOrYesterdayFragment(int mode)
    {
        // Uses the device's default time zone; the locale only affects calendar conventions.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if(1==mode) {
            // add() carries across month and year boundaries, so the first of a month yields the
            // last day of the previous one.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        int yyear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int mmonth = calendar.get(Calendar.MONTH) + 1;
        int dday = calendar.get(Calendar.DATE);

        // Covers the whole chosen day from 00:00:00 to 23:59:59 in the same text layout used by
        // every other range.
        String starttime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 00:00:00";
        String endtime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 23:59:59";
        String datausename = 1==mode?"昨日":"今日";
        loadBettwenTimesFragment(starttime, endtime, datausename);
    }

    /**
     * Pads single digits so dates keep a fixed width, e.g. 7 becomes "07" while 12 stays "12".
     */
    private String formatZero(int stt) {
        String sstt = "";
        if(stt<10) {
            sstt = "0"+stt;
        } else {
            sstt = String.valueOf(stt);
        }
        return sstt;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the report-choice item that opens the range popup.
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The action bar's up arrow simply closes this screen.
                this.finish();
                break;
            }
            case R.id.choosereports_item: {//从action栏弹上来一个菜单
                // Anchors the popup to the action bar item's view; the ContextThemeWrapper applies
                // PopupMenuStyle to the popup.
                View menuItemView = findViewById(R.id.choosereports_item);
                // 这里我们用到了 PopupMenu 类
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PopupMenuStyle);
                PopupMenu popup = new PopupMenu(ctw,menuItemView);
                popup.getMenuInflater().inflate(R.menu.reports_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem clkitem) {
                        if(R.id.query_yesterday==clkitem.getItemId())
                        {
                            loadTodayOrYesterdayFragment(1);    //昨天
                        } else if(R.id.query_today==clkitem.getItemId()) {
                            loadTodayOrYesterdayFragment(0);    //今天
                        } else if(R.id.query_thisweekday==clkitem.getItemId()) {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int yyear = calendar.get(Calendar.YEAR);
                            int mmonth = calendar.get(Calendar.MONTH) + 1;
                            int dday = calendar.get(Calendar.DATE);//得到月份当前日
                            // The week range ends today at 23:59:59; the start is found below.
                            String endtime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 23:59:59";
                            //计算距本周一的天数，周一为0，周日为6
                            int thedaysofweek = calendar.get(Calendar.DAY_OF_WEEK);//sun-1,mon-2,tue-3,wed-4,thu-5,fri-6,sat-7
                            // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to days since Monday, e.g.
                            // Wednesday is 4 and becomes 2, and Sunday becomes 6, so the week runs
                            // Monday to Sunday.
                            if(Calendar.MONDAY==thedaysofweek) {
                                thedaysofweek = 0; //今天为周一，则减0天。
                            } else if(Calendar.TUESDAY==thedaysofweek) {
                                thedaysofweek = 1;
                            } else if(Calendar.WEDNESDAY==thedaysofweek) {
                                thedaysofweek = 2;
                            }else if(Calendar.THURSDAY==thedaysofweek) {
                                thedaysofweek = 3;
                            }else if(Calendar.FRIDAY==thedaysofweek) {
                                thedaysofweek = 4;
                            }else if(Calendar.SATURDAY==thedaysofweek) {
                                thedaysofweek = 5;
                            }else if(Calendar.SUNDAY==thedaysofweek) {
                                thedaysofweek = 6;
                            }
                            // Steps back to this Monday; add() carries across month and year
                            // boundaries.
                            calendar.add(Calendar.DAY_OF_YEAR, thedaysofweek*-1); //先得到起始日

                            yyear = calendar.get(Calendar.YEAR);
                            mmonth = calendar.get(Calendar.MONTH) + 1;
                            dday = calendar.get(Calendar.DATE);//得到月份当前日
                            String starttime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 00:00:00";

                            loadBettwenTimesFragment(starttime, endtime, "本周");
                        } else if(R.id.query_thismonth==clkitem.getItemId()) {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int yyear = calendar.get(Calendar.YEAR);
                            int mmonth = calendar.get(Calendar.MONTH) + 1;
                            int dday = calendar.get(Calendar.DATE);//得到月份当前日
                            String endtime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 23:59:59";
                            // The month range starts on day 01 of the current month.
                            String starttime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(1)+" 00:00:00";
                            loadBettwenTimesFragment(starttime, endtime, "本月");
                        } else if(R.id.query_thisthreemonth==clkitem.getItemId()) {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int yyear = calendar.get(Calendar.YEAR);
                            int mmonth = calendar.get(Calendar.MONTH) + 1;
                            int dday = calendar.get(Calendar.DATE);//得到月份当前日
                            String endtime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 23:59:59";

                            // Picks the first month of the current quarter, e.g. month 5 gives 4,
                            // so the start is the 01 of month 04.
                            int qmonth = 0;
                            if(mmonth>=1&&mmonth<=3) {
                                qmonth = 1;
                            } else if(mmonth>=4&&mmonth<=6) {
                                qmonth = 4;
                            } else if(mmonth>=7&&mmonth<=9) {
                                qmonth = 7;
                            } else if(mmonth>=10&&mmonth<=12) {
                                qmonth = 10;
                            }

                            String starttime = String.valueOf(yyear)+"-"+formatZero(qmonth)+"-"+formatZero(1)+" 00:00:00";
                            loadBettwenTimesFragment(starttime, endtime, "本季度");
                        } else if(R.id.query_thisyear==clkitem.getItemId()) {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            int yyear = calendar.get(Calendar.YEAR);
                            int mmonth = calendar.get(Calendar.MONTH) + 1;
                            int dday = calendar.get(Calendar.DATE);//得到月份当前日
                            String endtime = String.valueOf(yyear)+"-"+formatZero(mmonth)+"-"+formatZero(dday)+" 23:59:59";
                            // The year range starts on the first day of the current year.
                            String starttime = String.valueOf(yyear)+"-"+formatZero(1)+"-"+formatZero(1)+" 00:00:00";
                            loadBettwenTimesFragment(starttime, endtime, "本年度");
                        } else if(R.id.query_thismydates==clkitem.getItemId()) {
                            // The custom range is applied later, in the dialog's callback.
                            startChooseDtDlg();
                        }
                        // Returning true marks the popup click as handled.
                        return true;
                    }
                });
                popup.show(); //showing popup menu
                break;
            }
            default:{
                break;
            }
        }

        // The superclass still sees every item and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg() {
        SelectDtUtil dtDlg = new SelectDtUtil();
        // The listener must be set before the dialog is shown; the chosen range then goes through
        // the same load path as the fixed ranges.
        dtDlg.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String starttime, String endtime) {
                loadBettwenTimesFragment(starttime, endtime, "自定义日期");
            }
        });

        dtDlg.PopUpDtTime(this);
    }

    /**
     * Runs the bill query off the UI thread, then builds the report and summary back on it.
     */
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // A progress dialog covers the screen until onPostExecute dismisses it.
            dialog = ProgressDialog.show(SaleTongjiForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(SaleTongjiForm.this, this, dialog);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success both the selected report and the summary are rebuilt; on failure only a
            // toast is shown and the previous views stay.
            if(result==true) {
                jieXiSaleDatas(); //设置报表
                showTheTongjiInfo();
            } else {
                Toast.makeText(SaleTongjiForm.this,"查询失败?",Toast.LENGTH_SHORT).show();
            }

            // The progress dialog is dismissed whether the query succeeded or failed.
            if(dialog!=null) {
                dialog.dismiss();//关闭等待对话框
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... timeslots) {
            //得到对应时间段的销售单、销售退货单的基本信息列表
            boolean result = PublicQuery.getSaleTongjiReport(timeslots[0],timeslots[1],salebillItems,backbillItems);
            return result;
        }
    }
}
