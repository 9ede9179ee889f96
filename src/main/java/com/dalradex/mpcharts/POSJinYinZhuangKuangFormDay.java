/*
 * Shows a seven-day POS sales report ending on a chosen date, as a two-line chart plus six summary
 * values. The range is set by loadCurrDayFragment on creation, or later by the date picker. Both
 * go through loadBettwenTimesFragment, which stores the range in _startdtString and _stopdtString
 * and starts QueryTimesWatersTask. The task fetches bill items off the UI thread, then on the UI
 * thread groups them into per-day items and passes them to initSeriesForDay, which reads the
 * stored range back to build one slot per day. The range must therefore be stored before each task
 * starts, and it also seeds the picker.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class POSJinYinZhuangKuangFormDay extends SwyActivity {

    /**
     * Range strings in "yyyy-MM-dd HH:mm:ss" form: start is 00:00:00 six days before the stop day,
     * and stop is 23:59:59 of the chosen day.
     */
    private String            _startdtString     = "";
    private String            _stopdtString      = "";
    private LineChart        lineChart           = null;
    private LineChartManager lineChartManager;
    private TextView tv_titleView = null;
    /**
     * Filled in order with last-day sales, last-day gross profit, last-day bill count, daily
     * average sales, daily average profit and profit margin percent.
     */
    private TextView[] tv_jyzkViews = new TextView[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyzk_reports_day_pos);
        setTitle("POS经营状况报表-日报");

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
        // The manager must exist before loadCurrDayFragment runs, because the query result is
        // drawn through it.
        this.lineChartManager = new LineChartManager(lineChart);
        loadCurrDayFragment();

    }
    /**
     * Draws sales and profit as two lines over the date labels; both value lists must have one
     * entry per label in dt, and they pair with names and colours by index.
     */
    private void showLinesChart(List<String> dt,List<Float> SaleMoneys,List<Float> ProfitMoneys,
                                String chartName){
        List<String> split = new ArrayList<String>();
        for(String s:dt){
            // Drops the "yyyy-" prefix so the axis shows "MM-dd".
            split.add(s.substring(5));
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

    /**
     * Builds a fixed seven-slot series from the start date and puts zero in any day without data,
     * so the chart always has seven points even when rds holds fewer items.
     */
    private void initSeriesForDay(List<reportDayItem> rds){
        // These totals cover every item in rds, not only the items matched to a slot below.
        float sumSaleMoneys = 0.0f;
        float sumProfitMoneys = 0.0f;
        Iterator<reportDayItem> itr = rds.iterator();
        while(itr.hasNext()) {
            reportDayItem ls = itr.next();
            float price = ls.realmoneys;
            float ProfitMoneys = ls.realmoneys-ls.costmoneys;
            sumSaleMoneys += price;
            sumProfitMoneys += ProfitMoneys;
        }
        List<String> tmpDCS = new ArrayList<>();
        Calendar daytime1 = PlatformFunc.string2Calendar(_startdtString);
        // The first slot is the start day itself; the loop then advances one day at a time to add
        // six more, ending on the stop day.
        String str = _startdtString.substring(0,10);
        tmpDCS.add(str);
        for(int j=1;j<=6;j++){
            daytime1.add(Calendar.DAY_OF_MONTH, 1);
            String str1 = PlatformFunc.getDateStr(daytime1).substring(0,10);
            tmpDCS.add(str1);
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
                _stopdtString.substring(0,10)+"日近七天销售走势");

        // The last slot is the stop day, so these three labels show that day alone.
        tv_jyzkViews[0].setText(GlobalVar.getF2(tmpSales.get(tmpDCS.size() - 1)) + "元");
        tv_jyzkViews[1].setText(GlobalVar.getF2(tmpProfits.get(tmpDCS.size() - 1)) + "元");
        tv_jyzkViews[2].setText(tmpCounts.get(tmpDCS.size() - 1).toString());

        // Averages always divide by 7 and count days without sales; for example, a 700 total gives
        // 100.00 even if only two days had sales.
        tv_jyzkViews[3].setText(GlobalVar.getF2(sumSaleMoneys/7)+"元");
        tv_jyzkViews[4].setText(GlobalVar.getF2(sumProfitMoneys/7)+"元");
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

    private void loadCurrDayFragment(){
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int nyears = cal.get(Calendar.YEAR);
        int nmonth = 1 + cal.get(Calendar.MONTH);
        int ndays = cal.get(Calendar.DAY_OF_MONTH);

        String finishTimeStr = nyears + "-" + formatZero(nmonth) + "-" + formatZero(ndays) + " 23:59:59";
        String tmpStr = "日期\n["+nyears+"年"+formatZero(nmonth )+"月"+formatZero(ndays )+"日]";
        // Stepping back six days gives a seven-day window that includes today.
        cal.add(Calendar.DAY_OF_MONTH, -6);
        int nyears1 = cal.get(Calendar.YEAR);
        int nmonth1 = 1 + cal.get(Calendar.MONTH);
        int ndays1 = cal.get(Calendar.DAY_OF_MONTH);
        String startTimeStr = nyears1+"-"+formatZero(nmonth1 )+"-"+formatZero(ndays1 )+" 00:00:00";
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
        // Retitles the first inflated item for this screen's picker.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle("选择日期");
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
        // The picker opens on the current stop day.
        Calendar time = PlatformFunc.string2Calendar(_stopdtString);
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONDAY);
        int day = time.get(Calendar.DAY_OF_MONTH);

        MyDatePickerDialog myDlg = new MyDatePickerDialog(
                POSJinYinZhuangKuangFormDay.this, new DatePickerDialog.OnDateSetListener() {
            /**
             * @param view
             * @param year 年
             * @param monthOfYear 月
             * @param dayOfMonth 日
             */
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1; the picked day becomes the stop day.
                String finishTimeStr = year + "-" + formatZero(monthOfYear+1) + "-" + formatZero(dayOfMonth ) + " 23:59:59";
                String tmpStr = "日期\n["+year+"年"+formatZero(monthOfYear+1)+"月"+formatZero(dayOfMonth)+"日]";

                Calendar cal = Calendar.getInstance(Locale.CHINA);
                // Only the date fields are set; the time fields left by getInstance are never
                // read, since only year, month and day are taken below.
                cal.set(year,monthOfYear,dayOfMonth);
                cal.add(Calendar.DAY_OF_MONTH, -6);
                int nyears1 = cal.get(Calendar.YEAR);
                int nmonth1 = 1 + cal.get(Calendar.MONTH);
                int ndays1 = cal.get(Calendar.DAY_OF_MONTH);
                String startTimeStr = nyears1+"-"+formatZero(nmonth1 )+"-"+formatZero(ndays1 )+" 00:00:00";

                loadBettwenTimesFragment(startTimeStr, finishTimeStr, tmpStr);

            }
        }, year, month, day);

        myDlg.show();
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
            dialog = ProgressDialog.show(POSJinYinZhuangKuangFormDay.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(POSJinYinZhuangKuangFormDay.this, this, dialog);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                List<reportDayItem> rds = POSJinYinZhuangKuangUtils.jiexiDayListDatas(posbillItems);
                initSeriesForDay(rds);
            }else{
                // On failure the chart is emptied and all six labels are reset, so no values from
                // an earlier range remain.
                lineChart.clear();
                for(TextView tv: tv_jyzkViews){
                    tv.setText("0.00");
                }
                Toast.makeText(POSJinYinZhuangKuangFormDay.this, "查询失败?", Toast.LENGTH_SHORT).show();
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
