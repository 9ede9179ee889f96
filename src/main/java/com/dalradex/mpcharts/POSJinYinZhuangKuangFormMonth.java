/*
 * Shows a POS sales report for one calendar month as a daily two-line chart plus six summary
 * values. On creation loadCurrMonthFragment builds the range, and the month picker builds it
 * later. The range runs from the first day at 00:00:00 to the last day at 23:59:59 and goes to
 * loadBettwenTimesFragment, which stores it in _startdtString and _stopdtString and starts
 * QueryTimesWatersTask. The task fetches bill items in the background, groups them into per-day
 * items on the UI thread and passes them to initSeriesForMonth, which reads the stored range to
 * make one slot per day of the month. The stored start date also seeds the picker.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.PosBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class POSJinYinZhuangKuangFormMonth extends SwyActivity {

    /**
     * Range strings in "yyyy-MM-dd HH:mm:ss" form, both within one month; the stop string's day of
     * month sets how many chart slots there are.
     */
    private String            _startdtString     = "";
    private String            _stopdtString      = "";
    private LineChart        lineChart           = null;
    private LineChartManager lineChartManager;
    private TextView tv_titleView = null;
    /**
     * Filled in order with month sales, month gross profit, month bill count, daily average sales,
     * daily average profit and profit margin percent.
     */
    private TextView[]       tv_jyzkViews = new TextView[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyzk_reports_month_pos);
        setTitle("POS经营状况报表-月报");

        ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        // The mask limits the change to DISPLAY_SHOW_HOME, and XOR flips just that bit from its
        // current state.
        actionBar.setDisplayOptions(options ^ ActionBar.DISPLAY_SHOW_HOME,
                ActionBar.DISPLAY_SHOW_HOME);
        tv_titleView = (TextView) findViewById(R.id.tv_title);
        this.tv_jyzkViews[0] = (TextView)findViewById(R.id.tv_jyzkvalue1);
        this.tv_jyzkViews[1] = (TextView)findViewById(R.id.tv_jyzkvalue2);
        this.tv_jyzkViews[2] = (TextView)findViewById(R.id.tv_jyzkvalue3);
        this.tv_jyzkViews[3] = (TextView)findViewById(R.id.tv_jyzkvalue4);
        this.tv_jyzkViews[4] = (TextView)findViewById(R.id.tv_jyzkvalue5);
        this.tv_jyzkViews[5] = (TextView)findViewById(R.id.tv_jyzkvalue6);
        this.lineChart = (LineChart) findViewById(R.id.line_chart);
        // The manager must exist before loadCurrMonthFragment runs, because the query result is
        // drawn through it.
        this.lineChartManager = new LineChartManager(lineChart);
        loadCurrMonthFragment();

    }
    /**
     * Draws the same two lines as the day report, but each label keeps only characters 8 and 9,
     * the "dd" of "yyyy-MM-dd", since every point falls in one month.
     */
    private void showLinesChart(List<String> dt,List<Float> SaleMoneys,List<Float> ProfitMoneys,
                                String chartName){
        List<String> split = new ArrayList<String>();
        for(String s:dt){
            split.add(s.substring(8,10));
        }
        List<List<Float>> values = new ArrayList<>();
        values.add(SaleMoneys);
        values.add(ProfitMoneys);
        List<Integer> colours = new ArrayList<Integer>();
        colours.add(Color.MAGENTA);
        colours.add(Color.BLUE);
        List<String> names = new ArrayList<String>();
        names.add("销售额");
        names.add("销售毛利");
        lineChartManager.showLineChart(split,values,names,colours);
        lineChartManager.setDescription(chartName);
    }

    private void initSeriesForMonth(List<reportDayItem> rds){
        // Kept as a float, so String.valueOf shows it with a decimal; for example, 42 bills appear
        // as "42.0".
        float sumBillCounts = 0.0f;
        float sumSaleMoneys = 0.0f;
        float sumProfitMoneys = 0.0f;
        // These totals cover every item in rds, including any whose day matches no slot.
        Iterator<reportDayItem> itr = rds.iterator();
        while(itr.hasNext()) {
            reportDayItem ls = itr.next();
            float price = ls.realmoneys;
            float ProfitMoneys = ls.realmoneys-ls.costmoneys;
            sumBillCounts += ls.realbillcounts;
            sumSaleMoneys += price;
            sumProfitMoneys += ProfitMoneys;
        }
        List<String> tmpDCS = new ArrayList<>();
        Calendar startCal = PlatformFunc.string2Calendar(_startdtString);
        Calendar endCal = PlatformFunc.string2Calendar(_stopdtString);
        // The stop day of month is the month length; for example, a range ending on the 30th
        // yields 30 slots starting at day 01.
        int ndays = endCal.get(Calendar.DAY_OF_MONTH);
        for(int j=0;j<ndays;j++){
            // The label is read before the calendar advances, so the first slot is the start day.
            String str1 = PlatformFunc.getDateStr(startCal).substring(0,10);
            tmpDCS.add(str1);
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        List<Float> tmpSales = new ArrayList<Float>();
        List<Float> tmpProfits = new ArrayList<Float>();
        List<Integer> tmpCounts = new ArrayList<Integer>();
        for(int i=0; i < tmpDCS.size(); i++){
            reportDayItem dayitems = null;
            Iterator itr1 = rds.iterator();
            while(itr1.hasNext()) {
                reportDayItem ls1 = (reportDayItem)itr1.next();
                // Matching is exact string equality on the 10-character date, so a day in any
                // other format never matches and its slot stays zero; the first matching item
                // wins.
                int n = ls1.day.compareTo(tmpDCS.get(i));
                if( n == 0){
                    dayitems = ls1;
                    break;
                }
            }
            if (dayitems != null){
                float price = dayitems.realmoneys;
                float ProfitMoneys = dayitems.realmoneys-dayitems.costmoneys;
                tmpSales.add(price);
                tmpProfits.add(ProfitMoneys);
                tmpCounts.add(dayitems.realbillcounts);
            }else{
                tmpSales.add(0.0f);
                tmpProfits.add(0.0f);
                tmpCounts.add(0);
            }
        }
        showLinesChart(tmpDCS, tmpSales, tmpProfits,
                _stopdtString.substring(0,7)+"月销售走势");

        // Unlike the day report, these three labels show month totals rather than the last day.
        tv_jyzkViews[0].setText(GlobalVar.getF2(sumSaleMoneys)+"元");
        tv_jyzkViews[1].setText(GlobalVar.getF2(sumProfitMoneys)+"元");
        tv_jyzkViews[2].setText(String.valueOf(sumBillCounts));

        // Averages divide by the number of days in the month and count days without sales; for
        // example, 3100 over 31 slots gives 100.00.
        tv_jyzkViews[3].setText(GlobalVar.getF2(sumSaleMoneys/tmpDCS.size())+"元");
        tv_jyzkViews[4].setText(GlobalVar.getF2(sumProfitMoneys/tmpDCS.size())+"元");
        // Margin is total profit times 100 over total sales; for example, 30 profit on 120 sales
        // gives 25.00%. With zero total sales the float division does not throw.
        tv_jyzkViews[5].setText(GlobalVar.getF2(sumSaleMoneys == 0.0f ? 0.0f : sumProfitMoneys * 100.0f /sumSaleMoneys)+"%");
    }

    /**
     * Single entry point for a new range: the title and the stored range are updated before the
     * query starts, because the result is laid out against these fields.
     */
    private void loadBettwenTimesFragment(String startTime,String finishTime,String strtitle){

        tv_titleView.setText(strtitle);
        _startdtString = startTime;
        _stopdtString = finishTime;
        // A fresh task is created on each call, since an AsyncTask instance can run only once.
        new QueryTimesWatersTask().execute(startTime, finishTime);

    }

    private void loadCurrMonthFragment(){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int nyears = cal.get(Calendar.YEAR);
        int nmonth = 1 + cal.get(Calendar.MONTH);

        // Only year and month come from the clock; the range always starts on day 01.
        String startTimeStr = nyears+"-"+formatZero(nmonth )+"-"+"01"+" 00:00:00";
        Calendar startCal = PlatformFunc.string2Calendar(startTimeStr);
        // Adding one month and then removing one second lands on this month's last second. From
        // February 1 that gives 23:59:59 on the 28th or 29th, so the day field is the month
        // length.
        startCal.add(Calendar.MONTH, 1);
        startCal.add(Calendar.SECOND, -1);
        int ndays1 = startCal.get(Calendar.DAY_OF_MONTH);

        String finishTimeStr = nyears+"-"+formatZero(nmonth )+"-"+formatZero(ndays1) +" 23:59:59";

        String tmpStr = "月份\n["+nyears+"年"+formatZero(nmonth)+"月]";
        loadBettwenTimesFragment(startTimeStr, finishTimeStr, tmpStr);

    }
    /**
     * Left-pads one-digit numbers with a zero, so 7 becomes "07"; this keeps the fixed layout that
     * the substring calls rely on.
     */
    private String formatZero(int i){
        return i < 10 ? "0" + i : String.valueOf(i);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reports_menu, menu);
        MenuItem menuItem = menu.getItem(0);
        // Retitles the first inflated item for this screen's picker.
        menuItem.setTitle("选择月份");
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.choosereports_item:
                startChooseDtDlg();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg(){
        // The picker opens on the start date, which is the first day of the month being shown.
        Calendar time = PlatformFunc.string2Calendar(_startdtString);
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONDAY);
        int day = time.get(Calendar.DAY_OF_MONTH);

        MyDatePickerDialog myDlg = new MyDatePickerDialog(
                POSJinYinZhuangKuangFormMonth.this, new DatePickerDialog.OnDateSetListener() {
            /**
             * @param view
             * @param year 年
             * @param monthOfYear 月
             * @param dayOfMonth 日
             */
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // The picked day is ignored; the range always covers the whole picked month and is
                // built the same way as in loadCurrMonthFragment.
                String startTimeStr = year+"-"+formatZero(monthOfYear+1)+"-"+"01"+" 00:00:00";
                Calendar startCal = PlatformFunc.string2Calendar(startTimeStr);
                startCal.add(Calendar.MONTH, 1);
                startCal.add(Calendar.SECOND, -1);
                int ndays1 = startCal.get(Calendar.DAY_OF_MONTH);

                String finishTimeStr = year+"-"+formatZero(monthOfYear+1)+"-"+formatZero(ndays1) +" 23:59:59";
                String tmpStr = "月份\n["+year+"年"+formatZero(monthOfYear+1)+"月]";
                loadBettwenTimesFragment(startTimeStr, finishTimeStr, tmpStr);
            }
        }, year, month, day);

        myDlg.show();
        // Hide the day column so only year and month can be picked
        int api = Build.VERSION.SDK_INT;
        // The day column is found by child position inside the DatePicker. Below API 11 it is
        // index 2 of the first child, and above API 14 it is one level deeper. On API 11 to 14
        // neither branch runs, so the day column stays visible.
        if(api <11){
            ViewGroup dpChild = (ViewGroup) myDlg.getDatePicker().getChildAt(0);
            dpChild.getChildAt(2).setVisibility(View.GONE);
        }else if(api > 14) {
            ViewGroup parent = (ViewGroup) myDlg.getDatePicker().getChildAt(0);
            ((ViewGroup) parent.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }

    }
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;
        /**
         * Filled by the query in doInBackground and read in onPostExecute, which runs after it on
         * the UI thread.
         */
        private List<PosBillItem> posbillItems = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(POSJinYinZhuangKuangFormMonth.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(POSJinYinZhuangKuangFormMonth.this, this, dialog);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                List<reportDayItem> rds = POSJinYinZhuangKuangUtils.jiexiDayListDatas(posbillItems);
                initSeriesForMonth(rds);

            }else{
                // On failure the chart is emptied and all six labels are reset, so no values from
                // an earlier month remain.
                lineChart.clear();
                for(TextView tv:tv_jyzkViews) {
                    tv.setText("0.00");
                }
                Toast.makeText(POSJinYinZhuangKuangFormMonth.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }

            // Dismissed on both the success and the failure path.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected Boolean doInBackground(final String... s) {
            // s[0] and s[1] are the start and stop strings passed to execute; the boolean result
            // picks the branch in onPostExecute.
            return PublicQuery.getPOSSaleTongjiReport(s[0],s[1],posbillItems);
        }
    }
}
