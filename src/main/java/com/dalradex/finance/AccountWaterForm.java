/*
 * Shows a cash-flow report table for a date range in an Android screen. On creation a background
 * task loads the income and expense project lists; when that succeeds the report for the current
 * month is queried, and when it fails the screen closes. QueryTimesWatersTask fetches sales,
 * purchases, payments, receivables, daily income and expense entries, member top-ups and POS bills
 * off the main thread, then merges them into one list ordered newest first. The list is drawn as
 * rows of text cells with a header and a totals row. The options menu reruns the query for a
 * chosen range, and the home button closes the screen.
 */
package com.dalradex.finance;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.mpcharts.reportAWaterItem;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.HyWaterRItem;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.ReceviableBillItem;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.structs.ShouZhiWater;
import com.dalradex.structs.ShouzhiItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AccountWaterForm extends SwyActivity {
    private TextView tv_titleView=null;
    private LinearLayout ll_linearLayout=null;
    private List<ShouzhiItem> inItems=new ArrayList<ShouzhiItem>();  //收入项目
    private List<ShouzhiItem> outItems=new ArrayList<ShouzhiItem>(); //支出项目
    private List<ShouZhiWater> shouzhiwaterlist=new ArrayList<ShouZhiWater>();
    /**
     * Fixed cell widths, in pixels, for the nine report columns. appendOnceToTable indexes this by
     * column position, so a row with more than nine values would throw
     * ArrayIndexOutOfBoundsException.
     */
    private Integer[] TBWIDTH={100,200,200,200,200,120,150,150,150};
    // DailyShouzhiForm lists only the income and expense entries, over the range shown last
    protected boolean shouzhionly=false;
    protected String _begintime="", _endtime="";

    public AccountWaterForm() {
        super();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_water_report);
        setTitle("资金流水报表");
        ActionBar actionBar = getActionBar();
        // Flips the up-arrow display flag from its current state, because the mask limits the
        // change to that single bit; if it was off, this turns it on. The resulting home clicks
        // are handled in onOptionsItemSelected.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        tv_titleView=(TextView)findViewById(R.id.tv_title);
        ll_linearLayout=(LinearLayout) findViewById(R.id.ll_tablecontent);

        // Project names must be loaded before any report query, because daily income and expense
        // rows get their labels from inItems and outItems.
        QueryProjectsTask qtask=new QueryProjectsTask();
        qtask.execute();
    }

    /**
     * Builds one table cell: centered 12sp text whose width is fixed by the caller and whose
     * height wraps the content.
     */
    private View createonceview(String str, int dwidth){
        TextView tv = new TextView(this);
        tv.setText(str);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12f);
        tv.setLayoutParams(new ViewGroup.LayoutParams(
                dwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * A 1px light-gray horizontal rule placed under each table row.
     */
    private View getspaceview(){
        View v=new View(this);
        v.setBackgroundColor(Color.LTGRAY);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return  v;
    }

    /**
     * A 1px light-gray vertical divider placed between cells in a row.
     */
    private View getlineview(){
        View v=new View(this);
        v.setBackgroundColor(Color.LTGRAY);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                1, ViewGroup.LayoutParams.MATCH_PARENT));
        return  v;
    }

    /**
     * Appends one row to the table, with cell i taking width TBWIDTH[i]. A colorres of -1 leaves
     * the row without a background. Each value is shown with toString(), so a null value throws.
     * Dividers go only between cells, so nine cells get eight dividers.
     */
    private void appendOnceToTable(Object[] sors, int colorres){
        LinearLayout ly=new LinearLayout(this);
        ly.setOrientation(LinearLayout.HORIZONTAL);
        ly.setGravity(Gravity.CENTER_VERTICAL);
        if (colorres != -1) ly.setBackgroundColor(getResources().getColor(colorres));
        ly.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        for(int i=0; i<sors.length; i++){
            View v=createonceview(sors[i].toString(), TBWIDTH[i]);
            ly.addView(v);
            if(i<sors.length-1){
                ly.addView(getlineview());
            }
        }

        ll_linearLayout.addView(ly);
        ll_linearLayout.addView(getspaceview());
    }

    /**
     * Linear search by id. An unknown id yields an empty string, so the row label then ends right
     * after the dash.
     */
    private String getInProjectName(int prjid){
        for(ShouzhiItem item:inItems){
            if(item.id==prjid)
                return item.name;
        }
        return "";
    }

    private String getOutProjectName(int prjid){
        for(ShouzhiItem item:outItems){
            if(item.id==prjid)
                return item.name;
        }
        return "";
    }

    /**
     * Expects params[0] as the start and params[1] as the end datetime string. Each instance holds
     * its own accountwaterlist, so every run starts from an empty list.
     */
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>{
        private ProgressDialog dialog;
        private List<reportAWaterItem>  accountwaterlist=new ArrayList<reportAWaterItem>();

        @Override
        protected void onPreExecute() {
            dialog=ProgressDialog.show(AccountWaterForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(AccountWaterForm.this, this, dialog);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(!result){
                Toast.makeText(AccountWaterForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }
            else{
                // Clears the earlier table so that a new query replaces the old rows instead of
                // adding below them.
                ll_linearLayout.removeAllViews();
                appendOnceToTable(new Object[] { "序号", "业务日期", "单据编号", "往来对象名称", "收支项目名称", "结算账户",
                        "收入(元)", "支出(元)", "备注" }, R.color.hemoucolor);

                int num=0;
                float totalin=0f;float totalout=0f;
                for(reportAWaterItem item:accountwaterlist){
                    // Keeps only the first ten characters of the datetime, the date part of the
                    // yyyy-MM-dd HH:mm:ss form built in loadCurrMonthFragment. A shorter day
                    // string would throw here.
                    appendOnceToTable(new Object[] { ++num, item.day.substring(0, 10),
                            item.billnumber, item.objectname, item.projectname,
                            PlatformFunc.getSettleAccountName(item.settleaccountid),
                            GlobalVar.getF2(item.inmoneys), GlobalVar.getF2(item.outmoneys), item.info }, -1);
                    // Sums the raw float amounts. They are formatted with getF2 only when the
                    // totals row is built.
                    totalin+=item.inmoneys; totalout+=item.outmoneys;
                }
                appendOnceToTable(new Object[] { "合计", "", "", "", "", "",
                        GlobalVar.getF2(totalin), GlobalVar.getF2(totalout), ""}, -1);
            }

            // The progress dialog is dismissed on both the failure and the success path.
            if(dialog!=null){
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            //1.查询出来所有的销售，进货，收款，付款，流水，POS, 会员充值流水等
            //2.组装成流水结构
            //3.根据业务日期进行排序
            List<SaleBillItem> sells=new ArrayList<SaleBillItem>();
            // Sales and their red (return) bills come back in separate lists, which are then
            // merged with opposite money directions.
            List<SaleBillItem> reds=new ArrayList<SaleBillItem>();
            boolean ok=true;
            if(!shouzhionly) ok&=PublicQuery.getSaleTongjiReport(params[0], params[1], sells, reds);

            List<BuyBillItem> buys=new ArrayList<BuyBillItem>();
            List<BuyBillItem> reds2=new ArrayList<BuyBillItem>();
            if(!shouzhionly) ok&=PublicQuery.getBuyTongjiReport(params[0], params[1], buys, reds2);

            List<PaymentBillItem> payments=new ArrayList<PaymentBillItem>();
            if(!shouzhionly) ok&=PublicQuery.getPaymentReport(params[0], params[1], "", false, payments);

            List<ReceviableBillItem> receviables=new ArrayList<ReceviableBillItem>();
            if(!shouzhionly) ok&=PublicQuery.getReceviableReport(params[0], params[1], "", false, receviables);

            // Fills the activity's project lists again before daily entries are converted, so
            // their names can be resolved during the merge below.
            inItems.clear(); outItems.clear();
            ok&=PublicQuery.getInOutProjects(inItems, outItems);
            List<ShouZhiWater> shouzhiwaters=new ArrayList<ShouZhiWater>();
            ok&=PublicQuery.getShouZhiWatersByDt(params[0], params[1], shouzhiwaters);

            List<HyWaterRItem> hywaters=new ArrayList<HyWaterRItem>();
            if(!shouzhionly) ok&=PublicQuery.getWaterReport_ChongZhi(params[0], params[1], hywaters);

            List<PosBillItem> poss=new ArrayList<PosBillItem>();
            if(!shouzhionly) ok&=PublicQuery.getPOSSaleTongjiReport(params[0], params[1], poss);

            // Each item is inserted at its sorted position, so the final list is newest first no
            // matter the source. Entries with equal timestamps keep their merge order: sales,
            // returns, purchases, purchase returns, payments, receivables, daily entries, top-ups,
            // then POS.
            for(SaleBillItem item:sells)diejiaOneAwaterToOnlyList(accountwaterlist, item, true);
            for(SaleBillItem item:reds)diejiaOneAwaterToOnlyList(accountwaterlist, item, false);
            for(BuyBillItem item:buys)diejiaOneAwaterToOnlyList(accountwaterlist, item, true);
            for(BuyBillItem item:reds2)diejiaOneAwaterToOnlyList(accountwaterlist, item, false);
            for(PaymentBillItem item:payments)diejiaOneAwaterToOnlyList(accountwaterlist, item);
            for(ReceviableBillItem item:receviables)diejiaOneAwaterToOnlyList(accountwaterlist, item);
            for(ShouZhiWater item:shouzhiwaters)diejiaOneAwaterToOnlyList(accountwaterlist, item);
            for(HyWaterRItem item:hywaters)diejiaOneAwaterToOnlyList(accountwaterlist, item);
            for(PosBillItem item:poss)diejiaOneAwaterToOnlyList(accountwaterlist, item);

            // Returns false when any query failed, so a partial table is never shown as the report.
            return ok;
        }

        // list is kept newest first; returns the position after all entries not older than dt
        private int getSortIndex(List<reportAWaterItem> dstlist, String dt){
            int k=0;
            for(reportAWaterItem item:dstlist){
                if(item.day.compareTo(dt)>=0){
                    k++;
                }
                else break;
            }
            return k;
        }

        /**
         * Only bills with a positive paid amount become rows. A sale (isin true) is income, and a
         * sale return is an outflow of the same paymoney. The counterparty is resolved from the
         * customer number.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, SaleBillItem item, boolean isin){
            if(item.paymoney>0){
                int sortidx=getSortIndex(dstlist, item.dt);
                reportAWaterItem oneAWaterItem=new reportAWaterItem();
                oneAWaterItem.day=item.dt;
                oneAWaterItem.billnumber=item.number;
                oneAWaterItem.objectname= PlatformFunc.getCustomerName(item.customernumber);
                oneAWaterItem.projectname=isin?"销售收入":"销售退货";
                oneAWaterItem.settleaccountid=item.settleaccountid;
                if(isin){
                    oneAWaterItem.inmoneys=item.paymoney;
                }
                else{
                    oneAWaterItem.outmoneys=item.paymoney;
                }
                oneAWaterItem.info=item.info;
                if(sortidx>=0){
                    dstlist.add(sortidx, oneAWaterItem);
                }
                else{
                    dstlist.add(oneAWaterItem);
                }
            }
        }

        /**
         * The direction is the reverse of sales: a purchase (isout true) is an outflow and a
         * purchase return is income. The counterparty is resolved from the supplier number.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, BuyBillItem item, boolean isout){
            if(item.paymoney>0){
                int sortidx=getSortIndex(dstlist, item.dt);
                reportAWaterItem oneAWaterItem=new reportAWaterItem();
                oneAWaterItem.day=item.dt;
                oneAWaterItem.billnumber=item.number;
                oneAWaterItem.objectname=PlatformFunc.getSupplierName(item.suppliernumber);
                oneAWaterItem.projectname=isout?"进货支出":"进货退货";
                oneAWaterItem.settleaccountid=item.settleaccountid;
                if(isout){
                    oneAWaterItem.outmoneys=item.paymoney;
                }
                else{
                    oneAWaterItem.inmoneys=item.paymoney;
                }
                oneAWaterItem.info=item.info;
                if(sortidx>=0){
                    dstlist.add(sortidx, oneAWaterItem);
                }
                else{
                    dstlist.add(oneAWaterItem);
                }
            }
        }

        /**
         * Every payment bill becomes an outflow row to its supplier. Unlike sales, there is no
         * positive-amount check, so zero-amount payments also appear.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, PaymentBillItem item){
            int sortidx=getSortIndex(dstlist, item.dt);
            reportAWaterItem oneAWaterItem=new reportAWaterItem();
            oneAWaterItem.day=item.dt;
            oneAWaterItem.billnumber=item.number;
            oneAWaterItem.objectname=PlatformFunc.getSupplierName(item.suppliernumber);
            oneAWaterItem.projectname="支出欠款";
            oneAWaterItem.settleaccountid=item.settleaccountid;
            oneAWaterItem.outmoneys=item.paymoney;
            oneAWaterItem.info=item.info;
            if(sortidx>=0){
                dstlist.add(sortidx, oneAWaterItem);
            }
            else{
                dstlist.add(oneAWaterItem);
            }
        }

        /**
         * Every receivable bill becomes an income row from its customer, with no amount check.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, ReceviableBillItem item){
            int sortidx=getSortIndex(dstlist, item.dt);
            reportAWaterItem oneAWaterItem=new reportAWaterItem();
            oneAWaterItem.day=item.dt;
            oneAWaterItem.billnumber=item.number;
            oneAWaterItem.objectname=PlatformFunc.getCustomerName(item.customernumber);
            oneAWaterItem.projectname="收回欠款";
            oneAWaterItem.settleaccountid=item.settleaccountid;
            oneAWaterItem.inmoneys=item.paymoney;
            oneAWaterItem.info=item.info;
            if(sortidx>=0){
                dstlist.add(sortidx, oneAWaterItem);
            }
            else{
                dstlist.add(oneAWaterItem);
            }
        }

        /**
         * Type 0 is income and any other type is an expense. The label joins the fixed category
         * with the project name looked up in the list matching that direction. These entries carry
         * no bill number or counterparty, so both columns show dashes.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, ShouZhiWater item){
            int sortidx=getSortIndex(dstlist, item.waterdt);
            reportAWaterItem oneAWaterItem=new reportAWaterItem();
            oneAWaterItem.day=item.waterdt;
            oneAWaterItem.billnumber="---";
            oneAWaterItem.objectname="---";
            if(item.type==0){
                oneAWaterItem.inmoneys=item.money;
                oneAWaterItem.projectname="日常收入"+"-"+getInProjectName(item.project);
            }
            else{
                oneAWaterItem.outmoneys=item.money;
                oneAWaterItem.projectname="日常支出"+"-"+getOutProjectName(item.project);
            }
            oneAWaterItem.settleaccountid=item.settleaccountid;
            oneAWaterItem.info=item.info;
            if(sortidx>=0){
                dstlist.add(sortidx, oneAWaterItem);
            }
            else{
                dstlist.add(oneAWaterItem);
            }
        }

        /**
         * A member top-up is always income. The amount comes from item.data and the counterparty
         * is the member name.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, HyWaterRItem item){
            int sortidx=getSortIndex(dstlist, item.waterdt);
            reportAWaterItem oneAWaterItem=new reportAWaterItem();
            oneAWaterItem.day=item.waterdt;
            oneAWaterItem.billnumber="---";
            oneAWaterItem.objectname=item.hyname;
            oneAWaterItem.projectname="会员充值";
            oneAWaterItem.settleaccountid=item.settleaccountid;
            oneAWaterItem.inmoneys=item.data;
            oneAWaterItem.info=item.info;
            if(sortidx>=0){
                dstlist.add(sortidx, oneAWaterItem);
            }
            else{
                dstlist.add(oneAWaterItem);
            }
        }

        /**
         * Only POS bills with a positive paid amount are recorded. Model 0 is a sale and counts as
         * income; any other model is a return and counts as an outflow.
         */
        private void diejiaOneAwaterToOnlyList(List<reportAWaterItem> dstlist, PosBillItem item){
            if(item.paymoney>0){
                int sortidx=getSortIndex(dstlist, item.dt);
                reportAWaterItem oneAWaterItem=new reportAWaterItem();
                oneAWaterItem.day=item.dt;
                oneAWaterItem.billnumber=item.billnumber;
                oneAWaterItem.objectname="---";
                oneAWaterItem.projectname=(item.model==0)?"POS销售":"POS退货";
                oneAWaterItem.settleaccountid=item.settleaccountid;
                if(item.model==0){
                    oneAWaterItem.inmoneys=item.paymoney;
                }
                else{
                    oneAWaterItem.outmoneys=item.paymoney;
                }
                oneAWaterItem.info=item.info;
                if(sortidx>=0){
                    dstlist.add(sortidx, oneAWaterItem);
                }
                else{
                    dstlist.add(oneAWaterItem);
                }
            }
        }

    }


    /**
     * Updates the title to show the range, then starts a fresh task, because an AsyncTask instance
     * can execute only once.
     */
    protected void loadBettwenTimesFragment(String begintime, String endtime){
        _begintime=begintime; _endtime=endtime;
        tv_titleView.setText("时段"+"\n["+begintime+" 至 "+endtime+"]");
        shouzhiwaterlist.clear();
        QueryTimesWatersTask qtask=new QueryTimesWatersTask();
        qtask.execute(begintime, endtime);
    }

    /**
     * Builds a range from the first of the current month to the end of today. For example, on day
     * 5 of month 3 it gives "-03-01 00:00:00" through "-03-05 23:59:59" after the year. One is
     * added to the month because Calendar.MONTH counts from zero.
     */
    private void loadCurrMonthFragment(){
        Calendar ca=Calendar.getInstance(Locale.CHINA);
        int year=ca.get(Calendar.YEAR);
        int month=ca.get(Calendar.MONTH)+1;
        int day=ca.get(Calendar.DAY_OF_MONTH);
        String begintime=String.valueOf(year)+"-"+formatZero(month)+"-01 00:00:00";
        String endtime=String.valueOf(year)+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
        loadBettwenTimesFragment(begintime, endtime);
    }

    /**
     * Pads to two digits, so 7 becomes "07" and 12 stays "12". This keeps the datetime strings
     * fixed width, which getSortIndex depends on.
     */
    private String formatZero(int dt){
        return (dt<10)?"0"+dt:String.valueOf(dt);
    }

    /**
     * Runs before any report. A false result from loading the project lists closes the screen;
     * success shows the current month.
     */
    private class QueryProjectsTask extends AsyncTask<String, Void, Boolean>{

        @Override
        protected void onPostExecute(Boolean result) {
            if(!result){
                finish();
            }
            else{
                loadCurrMonthFragment();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return PublicQuery.getInOutProjects(inItems, outItems);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the range picker. Its callback reruns the report with the chosen start and end
        // strings.
        if (id == R.id.choosereports_item) {
            SelectDtUtil sdt=new SelectDtUtil();
            sdt.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
                @Override
                public void onSelectedReturn(String begintime, String endtime) {
                    loadBettwenTimesFragment(begintime, endtime);
                }
            });
            sdt.PopUpDt(this);
        }
        else if(id==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
