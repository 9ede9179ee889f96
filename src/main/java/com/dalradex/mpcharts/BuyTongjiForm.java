/*
 * Builds a purchase statistics screen: it queries purchase bills and purchase-return bills for a
 * time range, then shows a summary block and one of three grouped tables. Every range, whether
 * today's default, a popup menu choice or a custom dialog, goes through loadBettwenTimesFragment.
 * That method clears the two shared bill lists and starts QueryTimesWatersTask, which fills them
 * off the UI thread. On success, jieXiSaleDatas and showTheTongjiInfo read the lists back.
 * Switching the segment control only changes _reportid and regroups the lists already loaded,
 * without a new query. In every table, purchases add and returns subtract.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.GoodsItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity that owns the two bill lists and both view containers; every rendering method assumes
 * onCreate has already bound ll_tongjiinfo, ll_linearLayout and tv_titleView.
 */
public class BuyTongjiForm extends SwyActivity{

    private TextView tv_titleView=null;//标题

    private LinearLayout ll_tongjiinfo=null;//统计信息
    private LinearLayout ll_linearLayout=null;//数据行
    /**
     * Selects the grouping: 0 by goods, 1 by supplier, 2 by date. appendOnceToTable also reads it
     * to pick the matching width array, so it must be set before a table is built.
     */
    private int _reportid=0;//哪种报表



    /**
     * Filled by the background query and read by every report builder; loadBettwenTimesFragment
     * clears this list and backbillItems before each query, so bills from the previous range don't
     * mix in.
     */
    private List<BuyBillItem> buybillItems=new ArrayList<BuyBillItem>();//进货的单子
    private List<BuyBillItem> backbillItems =new ArrayList<BuyBillItem>();//退货的单子



    //进货统计-按商品
    private Integer [] TBWIDTH_0= { 100, 150, 240, 250, 150, 100, 150, 150, 150 };
    //进货统计-按供应商
    private Integer [] TBWIDTH_1= { 100, 150, 200, 120, 150, 150 };
    //进货统计-按日期
    private Integer [] TBWIDTH_2= { 100, 200, 120, 150 };

    public BuyTongjiForm(){
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salebuytongji_reports);
        setTitle("进货统计报表");


        ActionBar actionBar = getActionBar();
        // The XOR flips the home-as-up bit of the current options and the mask limits the change
        // to that bit; the home button is handled in onOptionsItemSelected, which finishes the
        // activity.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        tv_titleView=(TextView)findViewById(R.id.tv_title);

        ll_tongjiinfo=(LinearLayout)findViewById(R.id.ll_tongjiinfo);
        ll_linearLayout=(LinearLayout)findViewById(R.id.ll_tablecontent);


        SegmentControlView tabview=(SegmentControlView)findViewById(R.id.segmentControlView);
        tabview.setViewWidthPx(dp2px(80));
        tabview.setViewHeightPx(dp2px(30));
        tabview.initData(new String[]{"按商品","按供应商","按日期"});
        // Selects the first segment before the listener below is attached, so this selection can't
        // start a render through it; the first table comes from the query callback, with _reportid
        // still at its default 0.
        tabview.btnClick(0);

        tabview.setSegmentControlViewViewOnClickListener(
                new SegmentControlView.SegmentControlViewOnClickListener() {
                    @Override
                    public void onBtnClickReturn(int id) {
                        _reportid=id;
                        // Only regroups the bills already loaded for the current range; no new
                        // query runs, and the summary block is left as it is because it doesn't
                        // depend on the grouping.
                        jieXiSaleDatas();
                    }
                }
        );

        //默认加载当天的数据
        loadTodayOrYesterdayFragment(0);
    }



    /**
     * 根据手机分辨率从dp转成px
     *
     * @return
     */
    private int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: with density 2.625, 30dp
        // gives 78.75 + 0.5 = 79.25, which becomes 79.
        return (int) (dpVal
                * this.getResources().getDisplayMetrics().density + 0.5f);
    }


    /**
     * 统计项
     * @param attr
     * @param value
     * @return
     */
    private View createtwiceitem(String attr, String value) {
        // Inflates one label/value pair for the summary block; each call makes a fresh view, so
        // callers clear the container before adding a new set.
        View temtitle = LayoutInflater.from(this).inflate(
                R.layout.twice_value_aligen3, null);
        ((TextView) temtitle.findViewById(R.id.tv_twicename)).setText(attr);
        ((TextView) temtitle.findViewById(R.id.tv_twicevalue)).setText(value);
        return temtitle;
    }

    /**
     * 表格的元素
     * @param value
     * @param widthpx
     * @return
     */
    private View createonceview(String value, int widthpx){
        // One cell with a fixed pixel width taken from the current TBWIDTH array and a wrapping
        // height; each row is its own LinearLayout, so fixed widths are what keep a column aligned
        // from row to row.
        TextView textView=new TextView(this);
        textView.setText(value);
        textView.setGravity(android.view.Gravity.CENTER);
        textView.setTextSize(12.0f);
        textView.setLayoutParams(new ViewGroup.LayoutParams(widthpx, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * 得到分割线
     * @return
     */
    private View getspaceview(){
        // One pixel tall and full width: the bottom rule added after every row.
        View spaceview=new View(this);
        spaceview.setBackgroundColor(android.graphics.Color.LTGRAY);
        spaceview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return spaceview;
    }
    /**
     * 单元格之间的分割线
     * @return
     */
    private View getlineview(){
        // One pixel wide, stretched to the row height: placed between cells but not after the last
        // one.
        View lineview=new View(this);
        lineview.setBackgroundColor(android.graphics.Color.LTGRAY);
        lineview.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return lineview;
    }

    private void appendOnceToTable(Object [] values, int bkcolor)
    {
        // Each call builds one row; values[i] is shown through toString, so each value must be
        // non-null, and Integer row numbers and Float sums appear in their default Java text form.
        LinearLayout llyLine=new LinearLayout(this);//创建一个里头只有一条线的线性控件
        llyLine.setOrientation(LinearLayout.HORIZONTAL);
        llyLine.setGravity(Gravity.CENTER_VERTICAL);
        // -1 means no background. Because -1 as an ARGB int is opaque white, that color can't be
        // requested through this parameter. Header rows pass the steelblue resource color.
        if(bkcolor!=-1)llyLine.setBackgroundColor(bkcolor);

        llyLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // values.length must not exceed the width array for the current _reportid, or the lookup
        // throws ArrayIndexOutOfBoundsException. Every caller here passes exactly 9, 6 or 4
        // entries, matching TBWIDTH_0, TBWIDTH_1 and TBWIDTH_2.
        for(int i=0;i<values.length;i++){
            //按商品
            if(0==_reportid){
                llyLine.addView(createonceview(values[i].toString(), TBWIDTH_0[i]));
            }
            //按供应商
            else if(1==_reportid){
                llyLine.addView(createonceview(values[i].toString(), TBWIDTH_1[i]));
            }
            //按日期
            else if(2==_reportid){
                llyLine.addView(createonceview(values[i].toString(), TBWIDTH_2[i]));
            }
            if(i<values.length-1)llyLine.addView(getlineview());//不是最后一列就添加分割线
        }

        // Each row and its bottom rule are appended in turn, so rows appear in the order callers
        // add them: header, data rows, then the total.
        ll_linearLayout.addView(llyLine);
        ll_linearLayout.addView(getspaceview());//在之后添加一行Item的底边
    }

    /**
     * Accumulator for one goods number; count and money are signed sums, purchases minus returns.
     */
    private class reportGoodsItem{
        public GoodsItem gooditem=null;
        float realcounts=0;//进货数
        float realmoneys=0;//进货额
    }

    /**
     * Finds the entry by exact goods number with a linear scan and creates it on first sight. It
     * then adds or subtracts the line's count and its price times count. Example: a purchase line
     * of 5 at 2.0 and a return line of 1 at 2.0 for one number leave realcounts 4 and realmoneys
     * 8. A number seen only in returns still gets its own row, with negative values.
     */
    private void diejiaOneGoodToOnlyList(List<reportGoodsItem> reportgoodlist, ChooseItem item, boolean bbuy){
        reportGoodsItem reportgoodernew=null;
        for(reportGoodsItem reportgooder:reportgoodlist){
            if(item.gooditem.number.compareTo(reportgooder.gooditem.number)==0){reportgoodernew=reportgooder;break;}
        }
        //买进来的加， 退货的负数
        int abi=bbuy?1:-1;
        //没找到就新建一个
        if(reportgoodernew==null){
            reportgoodernew=new reportGoodsItem();
            reportgoodernew.gooditem=item.gooditem;
            reportgoodlist.add(reportgoodernew);
        }

        reportgoodernew.realcounts+=abi*item.count;
        // Money is computed from each line's price and count rather than from bill totals, so
        // bill-level amounts such as youhui, used by the supplier report, do not enter this table.
        reportgoodernew.realmoneys+=abi * item.price * item.count;
    }
    //分析进货商品统计
    private void jiexiGoodsListDatas(){
        // Each bill's goodslist string is decoded into lines by
        // PlatformFunc.decodeGoodsFromString. Purchases are processed before returns, so rows
        // follow the order in which goods are first met in purchase bills, followed by goods found
        // only in returns.
        List<reportGoodsItem> onlyreportgoodlist=new ArrayList<reportGoodsItem>();
        for(BuyBillItem buybillitem:buybillItems){
            List<ChooseItem> choosegoods=PlatformFunc.decodeGoodsFromString(buybillitem.goodslist);
            for(int i=0;i<choosegoods.size();i++){
                diejiaOneGoodToOnlyList(onlyreportgoodlist, choosegoods.get(i), true);//买入的累加
            }
        }
        for(BuyBillItem buybillitem:backbillItems){
            List<ChooseItem> choosegoods=PlatformFunc.decodeGoodsFromString(buybillitem.goodslist);
            for(int i=0;i<choosegoods.size();i++){
                diejiaOneGoodToOnlyList(onlyreportgoodlist, choosegoods.get(i), false);//退货的累减
            }
        }
        // Row numbers start at 1 and count only data rows, not the header or the total.
        int indexrow=1;
        float sumcounts=0.0f;
        float summoneys=0.0f;
        // Old rows must be removed first, because appendOnceToTable only ever appends.
        ll_linearLayout.removeAllViews();//清空原来的
        appendOnceToTable(new Object[]{"序号", "商品编号","条码", "商品名称", "规格", "单位", "进货量", "进货额(元)", "进货均价(元)"},getResources().getColor(R.color.steelblue));//添加个标题
        for(reportGoodsItem good:onlyreportgoodlist){
            // The average price column is this goods' net money divided by its net count (0 when
            // that count is 0), formatted by GlobalVar.getSmartF. Count and money themselves are
            // shown as raw Float text.
            appendOnceToTable(new Object[]{indexrow++,good.gooditem.number,good.gooditem.barcode,good.gooditem.name,good.gooditem.format,good.gooditem.unit,good.realcounts,good.realmoneys,GlobalVar.getSmartF(good.realcounts==0?0:good.realmoneys/good.realcounts)},-1);
            sumcounts+=good.realcounts;
            summoneys+=good.realmoneys;
        }

        //结算
        appendOnceToTable(new Object[]{"合计","","","","","",sumcounts,summoneys,GlobalVar.getSmartF(sumcounts==0?0:summoneys/sumcounts)},-1);

    }

    /**
     * Accumulator for one supplier number; realbillcounts counts bills, not goods lines.
     */
    private class reportSupplierItem{
        public String suppliernumber;//供应商编号
        int realbillcounts=0;//进账单数
        float realmoneys=0;//进账额
        float youhuimoneys=0;//总优惠
    }
    //单个供应商分析
    private void diejiaOneSupplierToOnlyList(List<reportSupplierItem> reportSupplierlist, BuyBillItem buybillitem, boolean bbuy){
        // Matches suppliers by exact number. Each purchase bill adds 1 to the bill count and adds
        // its money and youhui; each return bill subtracts them. Example: three purchase bills and
        // one return for a supplier show a bill count of 2.
        reportSupplierItem reportsuppliernew=null;
        for(reportSupplierItem reportsupplier:reportSupplierlist){
            if(buybillitem.suppliernumber.compareTo(reportsupplier.suppliernumber)==0){reportsuppliernew=reportsupplier;break;}
        }
        //买进来的加， 退货的负数
        int abi=bbuy?1:-1;
        //没找到就新建一个
        if(reportsuppliernew==null){
            reportsuppliernew=new reportSupplierItem();
            reportsuppliernew.suppliernumber=buybillitem.suppliernumber;
            reportSupplierlist.add(reportsuppliernew);
        }

        reportsuppliernew.realbillcounts+=abi*1;
        reportsuppliernew.realmoneys+=abi*buybillitem.money;
        reportsuppliernew.youhuimoneys+=abi*buybillitem.youhui;
    }

    //添加供应商列表
    private void jiexiSuppliersListDatas()
    {
        List<reportSupplierItem> reportSupplierlist=new ArrayList<reportSupplierItem>();
        for(BuyBillItem buybillitem:buybillItems){
            diejiaOneSupplierToOnlyList(reportSupplierlist, buybillitem, true);
        }
        for(BuyBillItem buybillitem:backbillItems){
            diejiaOneSupplierToOnlyList(reportSupplierlist, buybillitem, false);
        }
        ll_linearLayout.removeAllViews();//清空原来的

        // Used only as the running total for the final row; it is never added to
        // reportSupplierlist.
        reportSupplierItem reportallitem=new reportSupplierItem();
        int indexrow=1;
        //这里添加数据
        appendOnceToTable(new Object[]{"序号", "供应商编号","供应商名称", "进货单数", "进货额(元)", "优惠额(元)"},getResources().getColor(R.color.steelblue));//添加个标题
        for(reportSupplierItem reportsupplier:reportSupplierlist){
            // The supplier name is looked up for each row through PlatformFunc.getSupplierName;
            // the accumulator keeps only the number.
            appendOnceToTable(new Object[]{indexrow++,reportsupplier.suppliernumber,PlatformFunc.getSupplierName(reportsupplier.suppliernumber),
                    reportsupplier.realbillcounts,reportsupplier.realmoneys,reportsupplier.youhuimoneys},-1);//没有背景色

            //合计
            reportallitem.realbillcounts+=reportsupplier.realbillcounts;
            reportallitem.realmoneys+=reportsupplier.realmoneys;
            reportallitem.youhuimoneys+=reportsupplier.youhuimoneys;
        }


        //结算
        appendOnceToTable(new Object[]{"合计","","",reportallitem.realbillcounts,reportallitem.realmoneys,reportallitem.youhuimoneys},-1);

    }

    /**
     * Accumulator for one day, keyed by the first ten characters of a bill's dt string.
     */
    private class reportDayItem{
        String day;//该日期
        int realbillcounts=0;//进账单数
        float realmoneys=0;//进账额
    }

    //单个天分析
    private void diejiaOneDayToOnlyList(List<reportDayItem> reportDaylist, BuyBillItem buybillitem, boolean bbuy){
        // Two bills share a row only when the first ten characters of their dt match exactly, and
        // dt must be at least ten characters long or substring throws. Days appear in the order
        // first met, purchases before returns, and are not sorted.
        String _yearmonthdayString=buybillitem.dt.substring(0, 10);
        reportDayItem reportDaynew=null;
        for(reportDayItem report :reportDaylist){
            if(report.day.compareTo(_yearmonthdayString)==0){reportDaynew=report;break;}
        }
        //买进来的加， 退货的负数
        int abi=bbuy?1:-1;
        //没找到就新建一个
        if(reportDaynew==null){
            reportDaynew=new reportDayItem();
            reportDaynew.day=_yearmonthdayString;
            reportDaylist.add(reportDaynew);
        }

        // Each bill counts once with its sign: a day with two purchases and one return shows 1.
        reportDaynew.realbillcounts+=abi*1;
        reportDaynew.realmoneys+=abi*buybillitem.money;
    }

    //进了多少钱
    private void jiexiDayListDatas(){
        List<reportDayItem> reportDaylist=new ArrayList<reportDayItem>();
        for(BuyBillItem buybillitem:buybillItems){
            diejiaOneDayToOnlyList(reportDaylist, buybillitem, true);
        }
        for(BuyBillItem buybillitem:backbillItems){
            diejiaOneDayToOnlyList(reportDaylist, buybillitem, false);
        }
        ll_linearLayout.removeAllViews();//清空原来的

        int indexrow=1;
        // Declared float, so the total bill count prints as Float text such as 3.0, while per-day
        // counts print as int.
        float allbillcounts=0;
        float allmoneys=0;
        //这里添加数据
        appendOnceToTable(new Object[]{"序号", "日期","进货单数", "进货额(元)"},getResources().getColor(R.color.steelblue));//添加个标题
        for(reportDayItem reportDay:reportDaylist){
            appendOnceToTable(new Object[]{indexrow++,reportDay.day,reportDay.realbillcounts,reportDay.realmoneys},-1);

            //合计
            allbillcounts+= reportDay.realbillcounts;
            allmoneys+= reportDay.realmoneys;
        }

        //结算
        appendOnceToTable(new Object[]{"合计","",allbillcounts,allmoneys},-1);
    }





    //显示统计信息（实进、进货、进货退货）
    private void showTheTongjiInfo()
    {
        //进货额、退货额
        float sumbuymoney=0;
        // Summary sums come straight from each bill's money and don't depend on the grouping, so
        // they are worked out once per successful query, not on segment switches.
        float sumbackmoney=0;
        for(BuyBillItem buybillitem:buybillItems){
            sumbuymoney+=buybillitem.money;
        }
        for(BuyBillItem buybillitem:backbillItems){
            sumbackmoney+=buybillitem.money;
        }

        //开始显示统计信息
        ll_tongjiinfo.removeAllViews();//清空原来的，这一次足够了
        // Net count is purchase bills minus return bills, and net amount is purchase money minus
        // return money before GlobalVar.getF2 formats it. Example: 5 purchases totalling 500 and 1
        // return of 50 give 4 and 450.
        ll_tongjiinfo.addView(createtwiceitem("实进单数：", String.valueOf(buybillItems.size()-backbillItems.size())));
        ll_tongjiinfo.addView(createtwiceitem("实进金额：", "￥" +GlobalVar.getF2(sumbuymoney-sumbackmoney)));
        ll_tongjiinfo.addView(createtwiceitem("进货单数：", String.valueOf(buybillItems.size())));
        ll_tongjiinfo.addView(createtwiceitem("进货金额：", "￥" +GlobalVar.getF2(sumbuymoney)));
        ll_tongjiinfo.addView(createtwiceitem("进货退货单数：", String.valueOf(backbillItems.size())));
        ll_tongjiinfo.addView(createtwiceitem("进货退货金额：","￥" +GlobalVar.getF2(sumbackmoney)));
    }



    /*
          按当前报表类型填写表格
      */
    public void jieXiSaleDatas()
    {
        //按商品
        if(0==_reportid){
            // Each builder clears ll_linearLayout itself and regroups both bill lists; a _reportid
            // outside 0 to 2 leaves the table as it was.
            jiexiGoodsListDatas();
        }

        //按供应商
        else if(1==_reportid){
            jiexiSuppliersListDatas();
        }

        //按日期
        else   if(2==_reportid){
            jiexiDayListDatas();
        }



    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///在后台线程中执行查询
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //查询从开始时间到结束时间的流水
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute after both
         * success and failure.
         */
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(BuyTongjiForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(BuyTongjiForm.this, this, dialog);
        }

        /**
         * Runs off the UI thread. params[0] and params[1] are the begin and end time strings, and
         * both shared lists go to PublicQuery.getBuyTongjiReport, whose Boolean result decides
         * whether onPostExecute renders.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            //params中2个参数，第1个是开始日期，第2个是结束日期
            return 	PublicQuery.getBuyTongjiReport(params[0],params[1], buybillItems, backbillItems);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so views may be changed here. On failure, the table and
            // summary keep what they showed before, while the title already names the new range.
            if (result) {
                //开始填写表格
                jieXiSaleDatas();
                //显示统计信息
                showTheTongjiInfo();
            } else {
                Toast.makeText(BuyTongjiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //载入在区间内的片段
    private void loadBettwenTimesFragment(String tbegintime,String tendtime,String timestring)
    {
        //显示时间
        tv_titleView.setText(timestring + "\n[" + tbegintime + " 至 " + tendtime + "]");

        // Clearing runs on the UI thread before execute, so the task always starts from empty
        // lists; the title set just above shows the label plus the begin and end strings.
        buybillItems.clear();
        backbillItems.clear();
        //查询，显示
        new QueryTimesWatersTask().execute(tbegintime,tendtime);
    }


    //载入今天或者昨天
    private void loadTodayOrYesterdayFragment(int olddays)
    {
        //得到当前日期
        Calendar calendar=Calendar.getInstance(Locale.CHINA);
        // Calendar.add with -1 day rolls back across month and year boundaries, so on the first of
        // a month it lands on the previous month's last day.
        if(1==olddays)
        {
            calendar.add(Calendar.DATE,-1);//往前移动一天
        }
        int year=calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 for the text form.
        int month=calendar.get(Calendar.MONTH)+1;
        int day=calendar.get(Calendar.DAY_OF_MONTH);

        // Both ends use the same day, running from 00:00:00 to 23:59:59 as year-MM-dd strings; for
        // example, month 3 and day 7 are padded to 03 and 07.
        loadBettwenTimesFragment(year + "-" + formatZero(month) + "-" + formatZero(day) + " 00:00:00",
                year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59",
                1==olddays?"昨日":"今日");
    }

    //不足两位的前面补零
    private String formatZero(int val)
    {
        // Pads single digits for month and day text: 7 becomes 07 and 12 stays 12.
        if(val<10)return "0"+val;
        return ""+val;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //下面是设置ACTIONBAR的
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and the report item opens a popup of time ranges; after the
        // switch, both cases still reach super.onOptionsItemSelected.
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.choosereports_item:
                //点击选择报表
                View vcontent=findViewById(R.id.choosereports_item);
                Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenuStyle);
                // The themed wrapper applies PopupMenuStyle, and the popup is anchored to the
                // action bar item's view, found by its id.
                PopupMenu popup = new PopupMenu(wrapper, vcontent);//第二个参数是绑定的那个view
                //获取菜单填充器

                MenuInflater inflater = popup.getMenuInflater();
                //填充菜单
                inflater.inflate(R.menu.reports_popup, popup.getMenu());

                //绑定菜单项的点击事件
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id=item.getItemId();
                        if(R.id.query_yesterday==id)
                        {
                            loadTodayOrYesterdayFragment(1);
                        }
                        else if(R.id.query_today==id)
                        {
                            loadTodayOrYesterdayFragment(0);
                        }
                        else if(R.id.query_thisweekday==id)
                        {
                            //本周 从本周一到周末（其实是今天）
                            Calendar calendar=Calendar.getInstance(Locale.CHINA);
                            int yearend=calendar.get(Calendar.YEAR);
                            int monthend=calendar.get(Calendar.MONTH)+1;
                            int dayend=calendar.get(Calendar.DAY_OF_MONTH);
                            //------
                            String tendtime=yearend + "-" + formatZero(monthend) + "-" + formatZero(dayend) + " 23:59:59";//终止时间
                            //------
                            //得到当前周几
                            int wday=calendar.get(Calendar.DAY_OF_WEEK);
                            // DAY_OF_WEEK numbers Sunday first, so it is remapped to days since
                            // Monday, Monday 0 through Sunday 6. Example: on a Thursday, wday is
                            // 3, the calendar steps back three days to Monday, and the range runs
                            // from Monday 00:00:00 to today 23:59:59. On a Sunday it steps back
                            // six days.
                            if(Calendar.MONDAY==wday)wday=0;
                            else if(Calendar.TUESDAY==wday)wday=1;
                            else if(Calendar.WEDNESDAY==wday)wday=2;
                            else if(Calendar.THURSDAY==wday)wday=3;
                            else if(Calendar.FRIDAY==wday)wday=4;
                            else if(Calendar.SATURDAY==wday)wday=5;
                            else if(Calendar.SUNDAY==wday)wday=6;
                            //减去相应的天数
                            calendar.add(Calendar.DAY_OF_YEAR, -wday);
                            //------
                            int yearbegin=calendar.get(Calendar.YEAR);
                            int monthbegin=calendar.get(Calendar.MONTH)+1;
                            int daybegin=calendar.get(Calendar.DAY_OF_MONTH);

                            //------
                            String tbegintime=yearbegin + "-" + formatZero(monthbegin) + "-" + formatZero(daybegin) + " 00:00:00";//开始时间
                            //开始载入
                            loadBettwenTimesFragment(tbegintime, tendtime,"本周");
                        }
                        else if(R.id.query_thismonth==id)
                        {
                            //本月 从本月1日到周末（其实是今天）
                            Calendar calendar=Calendar.getInstance(Locale.CHINA);
                            // The month range runs from day 1 of the current month through the end
                            // of today.
                            int year=calendar.get(Calendar.YEAR);
                            int month=calendar.get(Calendar.MONTH)+1;
                            int day=calendar.get(Calendar.DAY_OF_MONTH);
                            String tendtime=year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";//终止时间
                            //------
                            String tbegintime=year + "-" + formatZero(month) + "-" + formatZero(1) + " 00:00:00";//开始时间

                            //开始载入
                            loadBettwenTimesFragment(tbegintime,tendtime,"本月");
                        }
                        else if(R.id.query_thisthreemonth==id)
                        {
                            //本季度 从本季度1日到周末（其实是今天）
                            Calendar calendar=Calendar.getInstance(Locale.CHINA);
                            int year=calendar.get(Calendar.YEAR);
                            int month=calendar.get(Calendar.MONTH)+1;
                            int day=calendar.get(Calendar.DAY_OF_MONTH);
                            String tendtime=year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";//终止时间
                            //------
                            int startmonth=0;
                            // Maps the current month to the first month of its quarter; for
                            // example, month 8 falls in 7 to 9, so the range begins on day 1 of
                            // month 7.
                            if(month>=1&&month<=3)startmonth=1;
                            else if(month>=4&&month<=6)startmonth=4;
                            else if(month>=7&&month<=9)startmonth=7;
                            else if(month>=10&&month<=12)startmonth=10;
                            String tbegintime=year + "-" + formatZero(startmonth) + "-" + formatZero(1) + " 00:00:00";//开始时间

                            //开始载入
                            loadBettwenTimesFragment(tbegintime, tendtime,"本季度");
                        }
                        else if(R.id.query_thisyear==id)
                        {
                            //本年 从本年1日到周末（其实是今天）
                            Calendar calendar=Calendar.getInstance(Locale.CHINA);
                            int year=calendar.get(Calendar.YEAR);
                            int month=calendar.get(Calendar.MONTH)+1;
                            int day=calendar.get(Calendar.DAY_OF_MONTH);
                            //------
                            String tendtime=year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";//终止时间
                            // The year range starts on day 1 of month 1 and ends today at
                            // 23:59:59.
                            String tbegintime=year + "-" + formatZero(1) + "-" + formatZero(1) + " 00:00:00";//开始时间
                            //开始载入
                            loadBettwenTimesFragment(tbegintime,  tendtime,"本年度");
                        }
                        else if(R.id.query_thismydates==id)
                        {
                            //自定义
                            startChooseDtDlg();
                        }

                        // Returns true for every popup item, including ids not matched above,
                        // which do nothing.
                        return true;
                    }
                });
                //显示菜单
                popup.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //显示选择日期对话框
    private void startChooseDtDlg()
    {
        // The listener is registered before PopUpDtTime shows the dialog, so the chosen begin and
        // end strings go straight into loadBettwenTimesFragment under the custom-date label.
        SelectDtUtil sdtdlg=new SelectDtUtil();
        sdtdlg.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String beginTimeString, String endTimeString) {
                loadBettwenTimesFragment(beginTimeString, endTimeString,"自定义日期");
            }
        });
        sdtdlg.PopUpDtTime(this);//显示
    }
}
