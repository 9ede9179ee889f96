/*
 * Shows a seven-day sales report ending on a chosen day. On start the range runs from six days
 * back at 00:00:00 to today at 23:59:59. QueryTimesWatersTask fetches sale and return bills for
 * the range in the background. On the main thread, JinYinZhuangKuangUtils turns those bills into
 * per-day items and per-customer items. The day items drive the line chart and six figures, and
 * the customer items drive the pie chart. The menu opens a date picker that reloads the same
 * seven-day window ending on the picked day. _startdtString and _stopdtString, set before each
 * query, are shared by the result handling and the picker.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 经营状况报表-日报
 */

public class JinYinZhuangKuangFormDay extends SwyActivity {
    /**
     * Both bounds hold "yyyy-MM-dd HH:mm:ss" strings; their first 10 characters are used as day
     * keys and in the chart title.
     */
    private String           _startdtString="";
    private String           _stopdtString="";
    private LineChartManager lineChartManager;
    private LineChart        lineChart=null;
    private PieChart         picChart=null;
    private PieChartManager  pieChartManager;
    private TextView         tv_titleView=null;
    /**
     * Slots 0–2 hold the last day's sales, gross profit and bill count. Slots 3–5 hold the
     * seven-day average sales, average profit and profit margin percent.
     */
    private TextView[]       tv_jyzkViews =new TextView[6];

    //=======================初始化变量======================//
    //=======================按控件顺序======================//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView (R.layout.jyzk_reports_day);
        setTitle ("经营状况报表-日报");
        ActionBar actionBar = getActionBar();
        // XOR against the current options with HOME_AS_UP as the mask flips just that flag,
        // showing the up arrow that onOptionsItemSelected handles by finishing.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        picChart      = (PieChart) findViewById(R.id.profit_chart);
        pieChartManager=new PieChartManager(picChart);

        tv_titleView  = (TextView) findViewById(R.id.tv_title);
        tv_jyzkViews[0] = (TextView) findViewById(R.id.tv_jyzkvalue1);  //销售额[单日]
        tv_jyzkViews[1] = (TextView) findViewById(R.id.tv_jyzkvalue2);
        tv_jyzkViews[2] = (TextView) findViewById(R.id.tv_jyzkvalue3);
        tv_jyzkViews[3] = (TextView) findViewById(R.id.tv_jyzkvalue4);
        tv_jyzkViews[4] = (TextView) findViewById(R.id.tv_jyzkvalue5);
        tv_jyzkViews[5] = (TextView) findViewById(R.id.tv_jyzkvalue6);

        lineChart     = (LineChart) findViewById(R.id.line_chart);
        lineChartManager=new LineChartManager(lineChart);
        // All views and chart managers must exist before this call, because its query result
        // writes into them.
        loadCurrDayFragment();
	}
    //
    ///////////////////////点,线,图///////////////////////////
    //
    private void showLinesChart(List<String>xdates,List<Float>series1,List<Float>series2,String datasTitle){
        List<String>xValues=new ArrayList<>();
        for (String xdate:xdates){
            // Dropping the first five characters turns "yyyy-MM-dd" into a shorter "MM-dd" axis
            // label.
            xValues.add(xdate.substring(5));
        }

        List<List<Float>> amountLists=new ArrayList<>();
        amountLists.add(series1);
        amountLists.add(series2);
        List<Integer>lineColors   =new ArrayList<>();
        lineColors.add(Color.MAGENTA);
        lineColors.add(Color.BLUE);
        List<String>anmes         =new ArrayList<>();
        anmes.add("销售额");
        anmes.add("销售毛利");

        // The two series line up with the names and colours by index: sales in magenta, profit in
        // blue.
        lineChartManager.showLineChart(xValues,amountLists,anmes,lineColors);
        lineChartManager.setDescription(datasTitle);
    }

    //
    ///////////////////////点,线,图///////////////////////////
    //
    private void initSeriesForDay(List<reportDayItem> dayItemsArray) {
        // These totals cover every day item returned, and they feed the averages and margin below.
        float allProfit=0,allSales=(float)0;
        for (reportDayItem dayItem:dayItemsArray) {
            float saleprofit = dayItem.realmoneys-dayItem.costmoneys;
            allSales +=dayItem.realmoneys;
            allProfit+=saleprofit;
        }
        //////////////////////////////////////////////////
        List<String>daysArray=new ArrayList<>();
        Calendar startCal = PlatformFunc.string2Calendar(_startdtString);
        // Builds exactly seven consecutive day keys from the range start, so days without data
        // still get a place on the axis.
        daysArray.add(_startdtString.substring(0,10));
        for(int i=1;i<7;i++){
            startCal.add(Calendar.DATE, 1);
            String calString    = PlatformFunc.getDateStr(startCal);
            daysArray.add(calString.substring(0,10));
        }

        List<Float>dayMoneys=new ArrayList<>();
        List<Float>dayRealMoneys=new ArrayList<>();
        List<Integer>dayBills=new ArrayList<>();
        // Each day key is matched to its item by string equality; a day with no item gets zeros,
        // so all three lists stay seven long and aligned with daysArray.
        for(int dayIndex = 0; dayIndex < daysArray.size(); dayIndex++){
            reportDayItem dayItem=null;
            String curMonthTime = daysArray.get(dayIndex).substring(0,10);
            for (reportDayItem dayItem1:dayItemsArray){
                if (dayItem1.day.compareTo(curMonthTime) == 0) {
                    dayItem=dayItem1;
                    break;
                }
            }
            if (dayItem!=null) {
                float saleprofit = dayItem.realmoneys - dayItem.costmoneys;
                dayMoneys.add(dayItem.realmoneys);
                dayRealMoneys.add(saleprofit);
                dayBills.add(dayItem.realbillcounts);
            }else{
                dayMoneys    .add((float)0);
                dayRealMoneys.add((float)0);
                dayBills     .add(0);
            }
        }

        // The last index is the range's end day, which is why the three single-day figures read
        // from daysArray.size() - 1.
        showLinesChart(daysArray,dayMoneys,dayRealMoneys,_stopdtString.substring(0,10)+"日近七天销售走势");
        tv_jyzkViews[0].setText(GlobalVar.getF2(dayMoneys.get(daysArray.size() - 1))+"元");
        tv_jyzkViews[1].setText(GlobalVar.getF2(dayRealMoneys.get(daysArray.size() - 1))+"元");
        tv_jyzkViews[2].setText(dayBills.get(daysArray.size()-1).toString());
        //填写近七天的平均数
        tv_jyzkViews[3].setText(GlobalVar.getF2(allSales/7)+"元");
        // The averages always divide by 7, counting days with no sales as zero.
        tv_jyzkViews[4].setText(GlobalVar.getF2(allProfit/7)+"元");
        // Margin is total profit over total sales as a percent: sales 1000 and profit 250 give 25.
        tv_jyzkViews[5].setText(GlobalVar.getF2(allSales != 0 ? allProfit*100/allSales : 0)+"%");
    }

    private void showCustomerDatas(List<reportCustomerItem> billItemsArray){
        float allPrice=0;
        for (reportCustomerItem resultItem : billItemsArray) {
            allPrice += resultItem.realmoneys;
        }
        //////////////////////////////////////////////////
        List<String>customerNames =new ArrayList<>();
        List<Float> customerPrices=new ArrayList<>();
        float otherPrices=0;
        for (reportCustomerItem resultItem : billItemsArray) {
            // Share of the range total: 40 out of 1000 is 4 percent.
            float percent = resultItem.realmoneys * 100 / allPrice;
            // Customers with more than 5 percent get their own slice; exactly 5 percent or less
            // goes into the shared "other" slice.
            if (percent > 5 ) {
                String customerName = PlatformFunc.getCustomerName(resultItem.customernumber);
                customerNames.add(customerName);
                customerPrices.add(resultItem.realmoneys);
            }else{
                otherPrices+=resultItem.realmoneys;
            }
        }
        // The "other" slice is added only when it has a positive amount, so no empty slice
        // appears.
        if (otherPrices>0){
            customerNames.add("其它");
            customerPrices.add(otherPrices);
        }
        pieChartManager.ShowPicChart(customerNames,customerPrices,this.getResources().getString(R.string.app_name));
    }

    //
    ///////////////////////手机界面///////////////////////////
    //
    private void loadBettwenTimesFragment(String startdate, String stopdate,String titleString){
        tv_titleView.setText(titleString);
        // Stored before the task starts because onPostExecute and the date picker read these
        // bounds.
        _startdtString = startdate;
        _stopdtString  = stopdate;
        //
        //查询数据，画图表
        //
        new JinYinZhuangKuangFormDay.QueryTimesWatersTask().execute(new String[]{startdate, stopdate});
    }

    private void loadCurrDayFragment() {
        // Calendar months are 0-based, hence the +1 before formatting.
        Calendar cal=Calendar.getInstance(Locale.CHINA);
        int curdtyear= cal.get(Calendar.YEAR);
        int curdtmonth=cal.get(Calendar.MONTH)+1;
        int curdtdate= cal.get(Calendar.DAY_OF_MONTH);

        // The end of today at 23:59:59 and the start of the day six days back give an inclusive
        // seven-day window.
        String toDValue=curdtyear+"-"+formatZero(curdtmonth)+"-"+formatZero(curdtdate)+" 23:59:59";
        String titleString = "日期" + "\n[" + curdtyear + "年" + formatZero(curdtmonth) + "月" + formatZero(curdtdate) + "日]";
        //往前推6天
        cal.add(Calendar.DATE, -6);
        curdtyear= cal.get(Calendar.YEAR);
        curdtmonth=cal.get(Calendar.MONTH)+1;
        curdtdate= cal.get(Calendar.DAY_OF_MONTH);
        String fromDValue=curdtyear+"-"+formatZero(curdtmonth)+"-"+formatZero(curdtdate)+" 00:00:00";

        loadBettwenTimesFragment(fromDValue,toDValue,titleString);
    }

    private String formatZero(int value){
        // Pads to two digits so dates keep the fixed "yyyy-MM-dd" layout that the substring calls
        // rely on: 7 becomes "07", 12 stays "12".
        if (value<10)
            return "0"+value;
        else
            return String.valueOf(value);
    }

    //
    ///////////////////////逻辑界面///////////////////////////
    //
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        // Relabels the first item of the shared reports menu for this screen.
        menu.getItem(0).setTitle("选择日期");
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.choosereports_item:
                startChooseDtDlg();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    ///////////////////////子类数据///////////////////////////
    //
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled by the query off the main thread, then read in onPostExecute, which runs after
         * doInBackground returns.
         */
        List<SaleBillItem> salebillItems=new ArrayList<>();
        List<SaleBillItem> backbillItems=new ArrayList<>();
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(JinYinZhuangKuangFormDay.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(JinYinZhuangKuangFormDay.this, this, dialog);
        }
        @Override
        protected void onPostExecute(Boolean result1) {
            // On success the same bill lists are parsed twice: into per-day items for the trend,
            // and into per-customer items for the day given by the range end.
            if (result1) {
                List<reportDayItem> dayItemsArray    = JinYinZhuangKuangUtils.jiexiDayListDatas(salebillItems, backbillItems);
                JinYinZhuangKuangFormDay.this.initSeriesForDay(dayItemsArray);

                List<reportCustomerItem> billItemsArray=JinYinZhuangKuangUtils.jiexiCustomersListDatas(salebillItems, backbillItems, _stopdtString.substring(0,10));
                JinYinZhuangKuangFormDay.this.showCustomerDatas(billItemsArray);
            }else{
                // On failure both charts are cleared and all six figures reset, so no figures from
                // an earlier range stay on screen.
                lineChart.clear();
                picChart.clear();
                for(TextView jyzvValues:tv_jyzkViews){
                    jyzvValues.setText("0.00");
                }
                Toast.makeText(JinYinZhuangKuangFormDay.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }

            // Dismissed in both branches so the progress dialog closes whether or not the query
            // succeeded.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        public QueryTimesWatersTask() {

        }

    @Override
        protected Boolean doInBackground(String... x) {
            // The query fills the sale and return lists passed in, and the Boolean result tells
            // onPostExecute which branch to take.
            Boolean result2 = PublicQuery.getSaleTongjiReport(x[0], x[1], salebillItems, backbillItems);
            return result2;
        }
    }

    private void startChooseDtDlg() {
        // The picker opens on the current range's end day; the month stays 0-based because the
        // dialog expects that.
        Calendar cal=PlatformFunc.string2Calendar(_stopdtString);
        int year = cal.get(Calendar.YEAR);//获取年月日
        int month = cal.get(Calendar.MONTH);//获取到的月份是从0开始计数
        int day = cal.get(Calendar.DAY_OF_MONTH);
        //
        //日期选择框
        //
        MyDatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picked day becomes the range end at 23:59:59, and monthOfYear is 0-based, so
                // +1 is needed for the string.
                String stopdtString=year+"-"+formatZero(monthOfYear+1)+"-"+formatZero(dayOfMonth)+" 23:59:59";
                String titleString="日期"+"\n[" + year + "年" + formatZero(monthOfYear+1) + "月" + formatZero(dayOfMonth) +"日]";
                //往前推6天
                Calendar cal=Calendar.getInstance(Locale.CHINA);
                // Going back six days through Calendar handles month and year borders, which
                // string arithmetic would not.
                cal.set(year,monthOfYear,dayOfMonth);
                cal.add(Calendar.DATE, -6);
                String startdtString=cal.get(Calendar.YEAR)+"-"+formatZero(cal.get(Calendar.MONTH)+1)+"-"+formatZero(cal.get(Calendar.DAY_OF_MONTH))+" 00:00:00";
                //
                //刷新新的数据
                loadBettwenTimesFragment(startdtString,stopdtString,titleString);
            }
        };

        // Picking a date reloads the window through loadBettwenTimesFragment, which updates the
        // stored bounds and starts a new query.
        DatePickerDialog dialog = new MyDatePickerDialog(this,onDateSetListener,year, month, day);
        dialog.show();
    }

}
