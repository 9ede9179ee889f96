/*
 * Shows a yearly business report built from the same query of sale and return bills as the monthly
 * one. On creation it asks for the current year from 1 January up to today; the action-bar menu
 * offers a year list and then asks for the whole chosen year. loadBettwenTimesFragment stores the
 * range and starts QueryTimesWatersTask. On success the daily items are grouped into months for
 * the line chart and the summary fields, and per-customer items fill the pie chart. The stored
 * start string decides which twelve months the chart spans, so it must be set before results
 * arrive.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

//经营状况年报表
public class JinYinZhuangKuangFormYear extends SwyActivity {
    private LineChartManager lineChartManager;
    private PieChartManager pieChartManager;

    private LineChart lineChart = null;         //每月销售走势图
    private PieChart picChart = null;           //客户分析

    private TextView tv_titleView = null;
    /**
     * Six summary fields, in order: revenue, gross profit, bill count, monthly average revenue,
     * monthly average profit and margin percent.
     */
    private TextView[] tv_jyzkViews = new TextView[6];

    /**
     * Last requested range. The start string sets the chart's first month, and the stop string's
     * year goes into the chart description.
     */
    private String   _startdtString = "";
    private String   _stopdtString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyzk_reports_year);

        setTitle("经营状况报表-年报");

        //使用左上角返回上一页
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the home-as-up bit, so arrow taps arrive as
        // android.R.id.home.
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

        // Runs last because it writes to the title view and the charts, which must already be
        // bound.
        loadCurrYearFragment();
    }

    /**
     * Labels use characters 5 and 6 of each key. The two series go to the chart with names and
     * colors in matching index order, sales first.
     */
    private void showLinesChart(List<String> xAxisValues,List<Float> saleValue, List<Float> profitValue, String strDec){
        //2018-07 ==> 07月
        List<String> newDays = new ArrayList<>();
        for(String day : xAxisValues){
            newDays.add(day.substring(5, 7)+"月");
        }

        List<List<Float>> categoryValuesList = new ArrayList<>();
        categoryValuesList.add(saleValue);
        categoryValuesList.add(profitValue);

        List<Integer> colors = new ArrayList<>();
        colors.add(0xFFFF00FF);
        colors.add(0xFF0000FF);

        List<String> names = new ArrayList<>();
        names.add("销售额");
        names.add("销售毛利");

        lineChartManager.showLineChart(newDays, categoryValuesList, names, colors);
        lineChartManager.setDescription(strDec);
    }

    /**
     * Groups daily items into months, fills a fixed twelve-slot series from the start month, then
     * writes the summary fields.
     */
    private void initSeriesForYear(List<reportDayItem> reportItems){
        //主要解析每月的销售额、毛利润等情况

        List<reportMonthItem> originMonthItems = new ArrayList<>();
        for(reportDayItem p : reportItems){
            reportMonthItem reportMonth = null;

            for(reportMonthItem b : originMonthItems){
                // The grouping key is the first seven characters, "yyyy-MM". Each day joins a
                // month found by linear search or starts a new one, so each month appears once
                // whatever the input order.
                if(b.month.compareTo(p.day.substring(0, 7)) == 0){
                    reportMonth = b;
                    break;
                }
            }

            if(reportMonth != null){
                reportMonth.realmoneys += p.realmoneys;
                reportMonth.realbillcounts += p.realbillcounts;
                // Sums accumulate per month: days with 200 and 300 revenue in one month give that
                // month 500.
                reportMonth.costmoneys += p.costmoneys;
            }else{
                reportMonth = new reportMonthItem();
                reportMonth.month = p.day.substring(0, 7);
                reportMonth.realmoneys = p.realmoneys;
                reportMonth.realbillcounts = p.realbillcounts;
                reportMonth.costmoneys = p.costmoneys;

                originMonthItems.add(reportMonth);
            }
        }

        // Summing the grouped months gives the same totals as summing all the days.
        float realbillcounts = 0;
        float realmoneys = 0;
        float profitmoneys = 0;

        for(reportMonthItem p : originMonthItems){
            float _profitmoneys = p.realmoneys - p.costmoneys;

            realbillcounts += p.realbillcounts;
            realmoneys += p.realmoneys;
            profitmoneys += _profitmoneys;
        }

        //从起始月份起的12个月
        List<String> months = new ArrayList<String>();
        Calendar calendar = PlatformFunc.string2Calendar(_startdtString);
        // Always twelve labels whatever the stop date, so in the current year the months after
        // today plot as zero.
        for(int i=0;i<12;i++){
            // The "yyyy-MM" prefix must equal reportMonthItem.month for the lookup below to find a
            // month.
            months.add(PlatformFunc.getDateStr(calendar).substring(0, 7));
            calendar.add(Calendar.MONTH, 1);
        }

        List<Float> realmoneysList = new ArrayList<>();
        List<Float> profitmoneysList = new ArrayList<>();
        List<Integer> realbillcountsList = new ArrayList<>();
        for(int i=0;i<months.size();i++){
            reportMonthItem p = null;

            for(reportMonthItem monthItem: originMonthItems){
                if(monthItem.month.compareTo(months.get(i)) == 0){
                    p = monthItem;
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

        // The description uses the year part of the stop string.
        showLinesChart(months, realmoneysList, profitmoneysList, _stopdtString.substring(0, 4) + "年销售走势");

        tv_jyzkViews[0].setText(GlobalVar.getF2(realmoneys)+"元");
        tv_jyzkViews[1].setText(GlobalVar.getF2(profitmoneys)+"元");
        // realbillcounts is a float, so the count prints with a decimal, e.g. "12.0".
        tv_jyzkViews[2].setText(String.valueOf(realbillcounts));
        // Averages divide by months.size(), which is always 12, even when the range ends today:
        // 6000 revenue shows 500.00.
        tv_jyzkViews[3].setText(GlobalVar.getF2(realmoneys/months.size())+"元");
        tv_jyzkViews[4].setText(GlobalVar.getF2(profitmoneys/months.size())+"元");
        // Margin is profit times 100 over revenue: 1500 on 6000 shows 25.00%.
        tv_jyzkViews[5].setText(GlobalVar.getF2(realmoneys != 0 ? profitmoneys*100/realmoneys : 0f)+"%");
    }

    /**
     * Share is revenue times 100 over the total for all customers. With a total of 1000, a
     * customer at 60 (6%) gets a slice, while one at 50 (5%) goes to the leftover sum.
     */
    private void showCustomerDatas(List<reportCustomerItem> reportItems){
        //大于5%才在图表中显示，其余的合并归入其它

        float money1 = 0;
        for(reportCustomerItem p : reportItems){
            money1 += p.realmoneys;
        }

        // Sized to the customer count. Any customer going to the leftover sum frees a slot, so the
        // merged entry always fits.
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
        // Copies only the k filled slots into the chart lists.
        for(int i=0; i<k; i++){
            mXValues.add(customers[i]);
            mValues.add(moneys[i]);
        }

        String des = getResources().getString(R.string.app_name);
        pieChartManager.ShowPicChart(mXValues, mValues, des);
    }

    /**
     * Sets the title and the range fields before starting a new task. initSeriesForYear reads
     * _startdtString and _stopdtString when results arrive.
     */
    private void loadBettwenTimesFragment(String startStr, String stopStr, String titleStr){
        tv_titleView.setText(titleStr);
        _startdtString = startStr;
        _stopdtString = stopStr;

        new QueryTimesWatersTask().execute(startStr, stopStr);
    }

    private void loadCurrYearFragment() {
        //加载当前年份经营状况数据
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        int year = cal1.get(Calendar.YEAR);
        int month = cal1.get(Calendar.MONTH) + 1;
        int day = cal1.get(Calendar.DATE);

        // Start is 1 January of the current year and stop is the end of today, so the query covers
        // the year to date.
        String startDt = String.valueOf(year)+"-01-01 00:00:00";
        String stopDt = String.valueOf(year)+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";

        String titlestr = "年份\n[" + String.valueOf(year) + "年]";

        loadBettwenTimesFragment(startDt, stopDt, titlestr);
    }

    /**
     * Left-pads to two digits: 7 becomes "07", while 11 stays "11".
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
        MenuItem menuItem = menu.getItem(0);
        // The shared report menu's first item is retitled for choosing a year.
        menuItem.setTitle("选择年份");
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

    private void startChooseDtDlg() {

        List<String> yearItems = new ArrayList<String>();
        // Lower bound of the year list. The loop below lists years from the current one down to
        // this value, newest first.
        int startYear = 2018;
        Calendar cal1 = Calendar.getInstance(Locale.CHINA);
        int curr_year = cal1.get(Calendar.YEAR);

        while (true){
            if(startYear > curr_year){
                break;
            }

            // Each pass adds the current counter and then steps it back, until it drops below
            // startYear.
            yearItems.add(String.valueOf(curr_year));
            curr_year--;
        }


        new AlertDialog.Builder(this)
                .setItems(yearItems.toArray(new String[yearItems.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, and the rows follow yearItems order, so it
                        // indexes the list directly.
                        String year = yearItems.get(which);

                        String startStr = year+"-01-01 00:00:00";

                        Calendar cal = PlatformFunc.string2Calendar(startStr);
                        // Adding a year to midnight on 1 January and stepping back one second
                        // gives 31 December at 23:59:59 of the chosen year, so year_ equals the
                        // chosen year.
                        cal.add(Calendar.YEAR, 1);
                        cal.add(Calendar.SECOND, -1);

                        int year_ = cal.get(Calendar.YEAR);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int day = cal.get(Calendar.DATE);

                        // The stop covers the whole chosen year, so all twelve chart months can
                        // hold data.
                        String stopStr = String.valueOf(year_)+"-"+formatZero(month)+"-"+formatZero(day)+" 23:59:59";
                        String titlestr = "年份\n[" + String.valueOf(year_) + "年]";

                        loadBettwenTimesFragment(startStr, stopStr, titlestr);
                    }
                })
                .create()
                .show();
    }


    /////////////////////////////////////////////////////////////////////////////////
    private class QueryTimesWatersTask extends AsyncTask<String,Void,Boolean> {
        private ProgressDialog dialog;

        /**
         * Filled by the background query and read in onPostExecute on the UI thread after
         * doInBackground returns. Each task instance owns its own lists.
         */
        List<SaleBillItem> salebillItems = new ArrayList<>();
        List<SaleBillItem> backbillItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(JinYinZhuangKuangFormYear.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(JinYinZhuangKuangFormYear.this, this, dialog);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, bills become per-day items, which initSeriesForYear groups by month, and
            // per-customer items for the pie chart.
            if(result) {
                List<reportDayItem> reportItems = JinYinZhuangKuangUtils.jiexiDayListDatas(salebillItems, backbillItems);
                initSeriesForYear(reportItems);

                String customernumber = "";
                List<reportCustomerItem> items = JinYinZhuangKuangUtils.jiexiCustomersListDatas(salebillItems, backbillItems, customernumber);

                showCustomerDatas(items);
            }else{
                // On failure, both charts are cleared and every summary field is reset, so no
                // figures from an earlier year remain.
                lineChart.clear();
                picChart.clear();

                for (TextView v : tv_jyzkViews) {
                    v.setText("0.00");
                }

                Toast.makeText(JinYinZhuangKuangFormYear.this, "查询失败?", Toast.LENGTH_SHORT).show();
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
            // Runs off the UI thread with the start and stop strings given to execute. The
            // returned flag picks the branch in onPostExecute.
            return PublicQuery.getSaleTongjiReport(params[0], params[1], salebillItems, backbillItems);   //查询时间段内的销售与退货单据
        }
    }
}
