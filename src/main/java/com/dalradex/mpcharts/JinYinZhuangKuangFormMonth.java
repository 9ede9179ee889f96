/*
 * Shows a monthly business report. On creation it works out the current month's range, and picking
 * a month from the action-bar menu works out another month's range. Both paths go through
 * loadBettwenTimesFragment, which stores the range in _startdtString and _stopdtString and starts
 * QueryTimesWatersTask to fetch sale and return bills off the UI thread. When the task finishes,
 * the bills become per-day and per-customer items: initSeriesForMonth fills the line chart and six
 * summary text views, and showCustomerDatas fills the pie chart. The stored range must be set
 * before results arrive, because the result handling and the month picker both read it.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

//经营状况月报表
public class JinYinZhuangKuangFormMonth extends SwyActivity {
    private LineChartManager lineChartManager;
    private PieChartManager pieChartManager;

    private LineChart lineChart = null;         //每月销售走势图
    private PieChart picChart = null;           //客户分析

    private TextView tv_titleView = null;
    /**
     * Six summary fields, in order: revenue, gross profit, bill count, daily average revenue,
     * daily average profit and margin percent. onCreate binds every slot, and the failure path
     * writes "0.00" to all six.
     */
    private TextView[] tv_jyzkViews = new TextView[6];

    /**
     * Range of the last requested query as "yyyy-MM-dd HH:mm:ss" strings; they stay empty until
     * onCreate calls loadBettwenTimesFragment.
     */
    private String   _startdtString = "";
    private String   _stopdtString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyzk_reports_month);

        setTitle("经营状况报表-月报");

        //使用左上角返回上一页
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the home-as-up bit; with the arrow shown, taps on it
        // arrive as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        ///////////////////////////////////////////////////////////////////

        picChart = (PieChart) findViewById(R.id.profit_chart);
        pieChartManager = new PieChartManager(picChart);

        tv_titleView = (TextView) findViewById(R.id.tv_title);

        tv_jyzkViews[0] = (TextView) findViewById(R.id.tv_jyzkvalue1);
        tv_jyzkViews[1] = (TextView) findViewById(R.id.tv_jyzkvalue2);
        tv_jyzkViews[2] = (TextView) findViewById(R.id.tv_jyzkvalue3);
        tv_jyzkViews[3] = (TextView) findViewById(R.id.tv_jyzkvalue4);
        tv_jyzkViews[4] = (TextView) findViewById(R.id.tv_jyzkvalue5);
        tv_jyzkViews[5] = (TextView) findViewById(R.id.tv_jyzkvalue6);

        lineChart = (LineChart) findViewById(R.id.line_chart);
        lineChartManager = new LineChartManager(lineChart);

        // Runs last because it writes to tv_titleView and later to the charts, so every view and
        // manager must already be bound.
        loadCurrMonthFragment();
    }

    /**
     * Cuts each "yyyy-MM-dd" label down to its two-digit day (characters 8 and 9) for the x axis.
     * It then passes both series with their names and colors in matching index order, sales first
     * and profit second.
     */
    private void showLinesChart(List<String> xAxisValues,List<Float> saleValue, List<Float> profitValue, String strDec){
        List<String> newDays = new ArrayList<>();
        for(String day : xAxisValues){
            newDays.add(day.substring(8, 10));
        }

        List<List<Float>> categoryValuesList = new ArrayList<>();
        categoryValuesList.add(saleValue);
        categoryValuesList.add(profitValue);

        List<Integer> colors = new ArrayList<>();
        // ARGB colors, paired by index with the series and the names below.
        colors.add(0xFFFF00FF);
        colors.add(0xFF0000FF);

        List<String> names = new ArrayList<>();
        names.add("销售额");
        names.add("销售毛利");

        lineChartManager.showLineChart(newDays, categoryValuesList, names, colors);
        lineChartManager.setDescription(strDec);
    }

    /**
     * Totals are summed over every item received. The chart then walks day by day from the start
     * date, so days that have no item plot as zero.
     */
    private void initSeriesForMonth(List<reportDayItem> reportItems){
        List<reportDayItem> originDayItems = reportItems;

        float realbillcounts = 0;
        float realmoneys = 0;
        float profitmoneys = 0;

        for(reportDayItem p : originDayItems){
            // Gross profit is revenue minus cost, e.g. 500 revenue and 320 cost add 180.
            float _profitmoneys = p.realmoneys - p.costmoneys;

            realbillcounts += p.realbillcounts;
            realmoneys += p.realmoneys;
            profitmoneys += _profitmoneys;
        }

        //本月从1号到截止日期的每一天
        List<String> days = new ArrayList<String>();
        Calendar calendar = PlatformFunc.string2Calendar(_startdtString);
        // The day count equals the stop date's day of month, so a stop on the 30th gives 30
        // entries from the start date onward.
        int days1 = PlatformFunc.string2Calendar(_stopdtString).get(Calendar.DAY_OF_MONTH);
        for (int i=0; i<days1; i++){
            // Only the first ten characters are kept so the labels can equal reportDayItem.day in
            // the lookup below.
            days.add(PlatformFunc.getDateStr(calendar).substring(0, 10));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        List<Float> realmoneysList = new ArrayList<>();
        List<Float> profitmoneysList = new ArrayList<>();
        List<Integer> realbillcountsList = new ArrayList<>();

        for(int i=0;i<days.size();i++){
            reportDayItem p = null;

            for(reportDayItem dayItem: originDayItems){
                // Linear search with exact string equality; an item whose day is not among the
                // listed days still counts in the totals but gets no chart point.
                if(dayItem.day.compareTo(days.get(i)) == 0){
                    p = dayItem;
                    break;
                }
            }

            if(p != null){
                float _profitmoneys = p.realmoneys - p.costmoneys;

                realmoneysList.add(p.realmoneys);
                profitmoneysList.add(_profitmoneys);
                realbillcountsList.add(p.realbillcounts);
            }else{
                realmoneysList.add(0.0f);
                profitmoneysList.add(0.0f);
                realbillcountsList.add(0);
            }
        }

        // The chart description uses the "yyyy-MM" prefix of the stop string.
        showLinesChart(days, realmoneysList, profitmoneysList, _stopdtString.substring(0, 7)+"月销售走势");

        tv_jyzkViews[0].setText(GlobalVar.getF2(realmoneys)+"元");
        tv_jyzkViews[1].setText(GlobalVar.getF2(profitmoneys)+"元");
        // realbillcounts is a float, so the count prints with a decimal: 12 bills show as "12.0".
        tv_jyzkViews[2].setText(String.valueOf(realbillcounts));
        // Averages divide by every day in the range, not only days with sales: 3000 over 30 days
        // shows 100.00.
        tv_jyzkViews[3].setText(GlobalVar.getF2(realmoneys/days.size())+"元");
        tv_jyzkViews[4].setText(GlobalVar.getF2(profitmoneys/days.size())+"元");
        // Margin is profit as a percentage of revenue: 600 profit on 3000 revenue shows 20.00%.
        tv_jyzkViews[5].setText(GlobalVar.getF2(realmoneys != 0 ? profitmoneys*100/realmoneys : 0)+"%");
    }

    /**
     * Share is revenue times 100 over the sum for all customers. With a total of 1000, a customer
     * at 60 (6%) gets its own slice, while one at exactly 50 (5%) is merged into the leftover sum.
     */
    private void showCustomerDatas(List<reportCustomerItem> reportItems){
        //大于5%才在图表中显示，其余的合并归入其它

        float money1 = 0;
        for(reportCustomerItem p : reportItems){
            money1 += p.realmoneys;
        }

        // Sized to the full customer count. When any customer goes to the leftover sum, at least
        // one slot stays free, so the merged entry always fits.
        String []customers=new String[reportItems.size()];
        float  []moneys=new float[customers.length];

        float money2 = 0;
        int k = 0;
        for(reportCustomerItem p : reportItems){
            float _money = p.realmoneys * 100 / money1;
            if(_money > 5.0f){
                customers[k] = PlatformFunc.getCustomerName(p.customernumber);
                moneys[k] = p.realmoneys;
                k++;
            }else{
                money2 += p.realmoneys;
            }
        }

        // The merged slice is added only when the leftover sum is positive.
        if(money2 > 0){
            customers[k] = "其它";
            moneys[k] = money2;
            k++;
        }

        List<String> mXValues = new ArrayList<>();
        List<Float> mValues = new ArrayList<>();
        // Copies only the k filled slots, so unused array entries never reach the chart.
        for(int i=0; i<k; i++){
            mXValues.add(customers[i]);
            mValues.add(moneys[i]);
        }

        // The app name resource is used as the pie chart's description.
        String des = getResources().getString(R.string.app_name);
        pieChartManager.ShowPicChart(mXValues, mValues, des);
    }

    /**
     * Sets the title and the shared range fields before starting a new task. initSeriesForMonth
     * and startChooseDtDlg read those fields later, so this order matters.
     */
    private void loadBettwenTimesFragment(String startStr, String stopStr, String titleStr){
        tv_titleView.setText(titleStr);
        _startdtString = startStr;
        _stopdtString = stopStr;

        new QueryTimesWatersTask().execute(startStr, stopStr);
    }

    private void loadCurrMonthFragment() {
        //加载当前月份经营状况数据
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH) + 1;

        String startDt = String.valueOf(year)+"-"+formatZero(month)+"-01 00:00:00";

        Calendar cal = PlatformFunc.string2Calendar(startDt);
        // Adding one month to midnight on day 1 and stepping back one second lands on the month's
        // last day at 23:59:59, e.g. 28 for February outside leap years. The range and the chart
        // therefore cover the whole month.
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.SECOND, -1);

        int day = cal.get(Calendar.DAY_OF_MONTH);

        String stopDt = String.valueOf(year)+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
        String titlestr = "月份\n[" + String.valueOf(year) + "年" + formatZero(month) + "月" + "]";

        loadBettwenTimesFragment(startDt, stopDt, titlestr);
    }

    /**
     * Left-pads to two digits: 3 becomes "03", while 12 stays "12".
     */
    private String formatZero(int k){
        if (k < 10){
            return "0"+k;
        }

        return String.valueOf(k);
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        // The shared report menu's first item is retitled for choosing a month.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle("选择月份");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both cases fall through to the superclass call, whose result is returned.
            case  android.R.id.home:
                finish();
                break;

            case R.id.choosereports_item:
                startChooseDtDlg();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    /////////////////////////////////////////////////////////////////////////////////////////

    private void startChooseDtDlg() {
        // Preselects the picker at the start of the month currently shown.
        Calendar c = PlatformFunc.string2Calendar(_startdtString);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        MyDatePickerDialog dlg = new MyDatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String startStr, stopStr;

                        // DatePicker months are zero-based, so month+1 is the calendar month. The
                        // chosen day is ignored, and the range always starts on day 1.
                        startStr = String.valueOf(year)+"-"+formatZero(month+1)+"-01 00:00:00";

                        Calendar cal = PlatformFunc.string2Calendar(startStr);
                        cal.add(Calendar.MONTH, 1);
                        // Same last-day computation as in loadCurrMonthFragment.
                        cal.add(Calendar.SECOND, -1);

                        int day1 = cal.get(Calendar.DAY_OF_MONTH);

                        stopStr = String.valueOf(year)+"-"+formatZero(month+1)+"-"+formatZero(day1)+" 23:59:59";

                        String titlestr = "月份\n[" + String.valueOf(year) + "年" + formatZero(month+1) + "月" + "]";

                        loadBettwenTimesFragment(startStr, stopStr, titlestr);
                    }
                }, year, month, day);

        // The picker's internal views are hidden only after show, when its view tree exists; the
        // third child is reached by platform-specific index paths.
        dlg.show();

        //隐藏日期选择器中的"日"列，只选年月
        if(Build.VERSION.SDK_INT > 14){
            ((ViewGroup) ((ViewGroup) dlg.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }else if (Build.VERSION.SDK_INT < 11){
            ((ViewGroup) dlg.getDatePicker().getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    private class QueryTimesWatersTask extends AsyncTask<String,Void,Boolean> {
        private ProgressDialog dialog;

        /**
         * Filled by the background query and read in onPostExecute, which runs on the UI thread
         * after doInBackground returns. Each task instance owns its own lists.
         */
        List<SaleBillItem> salebillItems = new ArrayList<>();
        List<SaleBillItem> backbillItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(JinYinZhuangKuangFormMonth.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(JinYinZhuangKuangFormMonth.this, this, dialog);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, bills become per-day items for the line chart and per-customer items for
            // the pie chart.
            if(result) {
                List<reportDayItem> reportItems = JinYinZhuangKuangUtils.jiexiDayListDatas(salebillItems, backbillItems);
                initSeriesForMonth(reportItems);

                String customernumber = "";
                List<reportCustomerItem> items = JinYinZhuangKuangUtils.jiexiCustomersListDatas(salebillItems, backbillItems, customernumber);

                showCustomerDatas(items);
            }else{
                // On failure, both charts are cleared and every summary field is reset, so no
                // figures from an earlier month remain on screen.
                lineChart.clear();
                picChart.clear();

                for (TextView v : tv_jyzkViews) {
                    v.setText("0.00");
                }

                Toast.makeText(JinYinZhuangKuangFormMonth.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }

            // Dismissed on both paths; onPreExecute sets the dialog.
            if(dialog != null){
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs off the UI thread. params holds the start and stop strings given to execute,
            // and the returned flag picks the branch in onPostExecute.
            return PublicQuery.getSaleTongjiReport(params[0], params[1], salebillItems, backbillItems);   //查询时间段内的销售与退货单据
        }
    }
}
