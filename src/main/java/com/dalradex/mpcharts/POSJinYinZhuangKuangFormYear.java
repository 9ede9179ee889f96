/*
 * Builds a yearly POS operating report: it picks a time range, queries POS bills for that range in
 * the background, sums them per day and then per month, and shows the result as a two-line chart
 * plus six summary text views. On start the range runs from January 1 of the current year to the
 * end of today; picking a year from the menu reruns the same path for that whole year.
 * loadBettwenTimesFragment stores the range in fields before starting the query, because
 * initSeriesForYear later reads those fields to build the twelve-month axis and the chart
 * description.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.List;
import java.util.Locale;

public class POSJinYinZhuangKuangFormYear extends SwyActivity {
    /**
     * Created in onCreate from the layout's chart and used by showLinesChart each time a query
     * finishes.
     */
    private LineChartManager lineChartManager;

    /**
     * Set only by loadBettwenTimesFragment; the start must begin with "yyyy-MM" to build the month
     * axis, and the first four characters of the stop string give the year in the description.
     */
    private String _startdtString = "";
    private String _stopdtString = "";

    private LineChart lineChart = null;
    private TextView tv_titleView = null; //查询的起止时间
    /**
     * Index order: 0 total sales, 1 total profit, 2 bill count, 3 monthly average sales, 4 monthly
     * average profit, 5 profit margin percent.
     */
    private TextView tv_jyzkViews[] = new TextView[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jyzk_reports_year_pos);
        setTitle("POS经营状况报表-年报");

        ActionBar actionbar = getActionBar();
        int old = actionbar.getDisplayOptions();
        // The mask limits the change to the home-as-up bit, and XOR flips that bit from its
        // current value, so a theme that already shows the button ends up hiding it.
        actionbar.setDisplayOptions(old ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP); //切换返回按钮的显示

        tv_titleView = findViewById(R.id.tv_title);
        tv_jyzkViews[0] = findViewById(R.id.tv_jyzkvalue1);
        tv_jyzkViews[1] = findViewById(R.id.tv_jyzkvalue2);
        tv_jyzkViews[2] = findViewById(R.id.tv_jyzkvalue3);
        tv_jyzkViews[3] = findViewById(R.id.tv_jyzkvalue4);
        tv_jyzkViews[4] = findViewById(R.id.tv_jyzkvalue5);
        tv_jyzkViews[5] = findViewById(R.id.tv_jyzkvalue6);

        lineChart = findViewById(R.id.line_chart);
        // The manager and the views above must exist before the first load, because the query
        // callback writes into both.
        lineChartManager = new LineChartManager(lineChart);

        loadCurrYearFragment();
    }

    /**
     * Each datasX entry is a "yyyy-MM" key, so substring(5, 7) keeps only the month, e.g.
     * "yyyy-03" becomes "03月". The values, colour and series lists are matched by index: series 0
     * is sales in magenta, series 1 is gross profit in blue.
     */
    private void showLinesChart(List<String> datasX, List<Float> dataSalesMoneys, List<Float> dataGoodsProfits, String description) {
        //1 展示X轴
        List<String> names = new ArrayList<>();//X轴标签
        for (String s : datasX) {
            names.add(s.substring(5, 7) + "月"); //系列显示的时候只需要月份即可
        }

        //2 展示两条折线
        List<List<Float>> values = new ArrayList<>();//折线对应各个系列的值
        values.add(dataSalesMoneys); //销售额
        values.add(dataGoodsProfits); //毛利润

        List<Integer> colour = new ArrayList<>();//折线的颜色
        colour.add(Color.MAGENTA);
        colour.add(Color.BLUE);

        List<String> series = new ArrayList<>();//折线代表意义
        series.add("销售额");
        series.add("销售毛利");

        //3 绘制图表
        lineChartManager.showLineChart(names, values, series, colour);

        lineChartManager.setDescription(description);
    }


    /**
     * Works in two passes: day items are grouped by their "yyyy-MM" prefix with a linear search,
     * then twelve month slots starting at _startdtString are filled from those groups, with zeros
     * for months that have no sales. The totals come from every grouped month, not just the twelve
     * slots.
     */
    private void initSeriesForYear(List<reportDayItem> reportDayItems) {
        //数据月份汇总处理
        float GLOBAL_yearmoneysum = 0.0f;   //总流水
        float GLOBAL_yearprofitsum = 0.0f;  //总毛利
        // Kept as a float, so String.valueOf shows the count with a decimal, e.g. "37.0".
        float GLOBAL_yearbillcountsum = 0.0f;  //总成交笔数


        List<reportMonthItem> reportMonthItems = new ArrayList<>();
        for (reportDayItem rdi : reportDayItems) {
            reportMonthItem monthitem = null;
            for (reportMonthItem rmi : reportMonthItems) {
                if (0 == rmi.month.compareTo(rdi.day.substring(0, 7))) {
                    monthitem = rmi;
                    break;
                }
            }

            if (null != monthitem) {
                //已经拥有，累加
                monthitem.realmoneys += rdi.realmoneys;
                monthitem.realbillcounts += rdi.realbillcounts;
                monthitem.costmoneys += rdi.costmoneys;
            } else {
                //新建月份项
                monthitem = new reportMonthItem();
                monthitem.month = rdi.day.substring(0, 7);//取年月
                monthitem.realmoneys = rdi.realmoneys;
                monthitem.realbillcounts = rdi.realbillcounts;
                monthitem.costmoneys = rdi.costmoneys;
                //加入集合
                reportMonthItems.add(monthitem);
            }
        }

        for (reportMonthItem rmi : reportMonthItems) {
            // Example: a month with sales 500 and cost 320 adds 180 to the total profit.
            float profit = rmi.realmoneys - rmi.costmoneys; //毛利润=销售额-进货成本
            GLOBAL_yearbillcountsum += rmi.realbillcounts;  //总成交笔数
            GLOBAL_yearmoneysum += rmi.realmoneys;          //总流水
            GLOBAL_yearprofitsum += profit;                 //总毛利
        }

        //2 准备数据
        List<String> dataXDates = new ArrayList<>();//X轴数据
        // Both callers start on January 1, so the axis always runs January to December; in the
        // current year the months after today get zero values.
        Calendar calendar = PlatformFunc.string2Calendar(_startdtString);
        for (int i = 0; i < 12; i++) {
            String str = PlatformFunc.getDateStr(calendar);
            // Keeping the first seven characters makes the key match the month keys built above.
            dataXDates.add(str.substring(0, 7));
            calendar.add(Calendar.MONTH, 1);
        }

        List<Float> dataSalesMoneys = new ArrayList<>(); //销售金额
        List<Float> dataGoodsProfits = new ArrayList<>(); //销售毛利
        List<Integer> dataBillCounts = new ArrayList<>(); //成交笔数
        // dataBillCounts is filled alongside the other two lists but is not passed on to the
        // chart.
        for (int i = 0; i < dataXDates.size(); i++) { //遍历X轴

            reportMonthItem item = null;
            for (reportMonthItem rmi : reportMonthItems) {
                if (0 == rmi.month.compareTo(dataXDates.get(i))) {
                    item = rmi;
                    break;
                }
            }
            if (null != item) {
                float profit = item.realmoneys - item.costmoneys;
                dataSalesMoneys.add(item.realmoneys);
                dataGoodsProfits.add(profit);
                dataBillCounts.add(item.realbillcounts);
            } else {
                dataSalesMoneys.add(0.0f);
                dataGoodsProfits.add( 0.0f);
                dataBillCounts.add(0);
            }
        }

        //3 展示图表
        String description = _stopdtString.substring(0,4) + "年销售走势";

        showLinesChart(dataXDates, dataSalesMoneys, dataGoodsProfits, description);

        tv_jyzkViews[0].setText(GlobalVar.getF2(GLOBAL_yearmoneysum) + "元");                                           //总流水
        tv_jyzkViews[1].setText(GlobalVar.getF2(GLOBAL_yearprofitsum) + "元");                                          //总毛利
        tv_jyzkViews[2].setText(String.valueOf(GLOBAL_yearbillcountsum));                                               //总成交笔数
        // The divisor is always 12, so in the current year the average also spreads over months
        // that have not happened yet, e.g. 6000 in sales gives 500.
        tv_jyzkViews[3].setText(GlobalVar.getF2(GLOBAL_yearmoneysum / dataXDates.size()) + "元");            //月平均流水
        tv_jyzkViews[4].setText(GlobalVar.getF2(GLOBAL_yearprofitsum / dataXDates.size()) + "元");           //月平均毛利
        // Example: profit 180 on sales 500 gives 180 × 100 / 500 = 36. Zero sales shows a zero
        // margin.
        tv_jyzkViews[5].setText(GlobalVar.getF2(GLOBAL_yearmoneysum == 0.0f ? 0.0f : GLOBAL_yearprofitsum * 100.f / GLOBAL_yearmoneysum) + "%");  //总毛利率
    }



    /**
     * Stores the range in the fields before the task runs, since onPostExecute reads them
     * indirectly through initSeriesForYear. Each call starts a new task, and earlier tasks are not
     * cancelled.
     */
    private void loadBettwenTimesFragment(String _startdtStr, String _stopdtStr, String _titleStr) {
        tv_titleView.setText(_titleStr);

        _startdtString = _startdtStr;
        _stopdtString = _stopdtStr;

        // The start and stop strings reach doInBackground as strings[0] and strings[1].
        new QueryTimesWatersTask().execute(_startdtString, _stopdtString);
    }

    private void loadCurrYearFragment() {
        //获取当前日期
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        month++;//从索引0计数，所以要加一

        String _startdtStr = year + "-01-01 00:00:00";
        // The stop time is the end of today, so the first load covers the year to date, e.g. a
        // month index of 2 becomes "03".
        String _stopdtStr = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";

        String _titleStr = "年份\n[" + year + "年]";

        loadBettwenTimesFragment(_startdtStr, _stopdtStr, _titleStr);
    }

    //格式化月份日期
    private String formatZero(int f) {
        // Pads values to two digits: 3 becomes "03", 12 stays "12".
        String ss;
        if (f < 10)
            ss = "0" + f;
        else
            ss = String.valueOf(f);
        return ss;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        // Takes the first inflated item to be the report-choice entry and gives it the
        // year-picking title.
        MenuItem item = menu.getItem(0);
        item.setTitle("选择年份");
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.choosereports_item:
                startChooseDtDlg();
                break;
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg() {
        //获取当前日期
        List<String> years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int myyear = calendar.get(Calendar.YEAR);
        // Lists years from the current one down to 2018 inclusive, newest first, so the dialog
        // index i maps straight into this list.
        while (myyear >= 2018) {
            years.add(String.valueOf(myyear));
            myyear--;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AlertDialog dlg = builder.setItems(years.toArray(new String[years.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String myyear = years.get(i);
                String startdtStr = myyear + "-01-01 00:00:00";
                Calendar calendar = PlatformFunc.string2Calendar(startdtStr);
                // Adding one year and then taking away one second lands on December 31 at 23:59:59
                // of the chosen year, so the stop string becomes "yyyy-12-31 23:59:59".
                calendar.add(Calendar.YEAR, 1);
                calendar.add(Calendar.SECOND, -1);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                month++;//从索引0计数，所以要加一
                String _stopdtStr = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";
                String _titleStr = "年份\n[" + year + "年]";

                loadBettwenTimesFragment(startdtStr, _stopdtStr, _titleStr);
            }
        }).create();
        dlg.show();

    }

    /**
     * Single-use task: doInBackground fills posbillItems off the UI thread, and onPostExecute
     * turns them into day totals and renders them on the UI thread. A new instance is created for
     * each query.
     */
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog dialog = null;
        /**
         * Written by the query in doInBackground and read only in onPostExecute; AsyncTask runs
         * onPostExecute after doInBackground has returned.
         */
        private List<PosBillItem> posbillItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the query starts and dismissed in onPostExecute on
            // both the success and failure paths.
            dialog = ProgressDialog.show(POSJinYinZhuangKuangFormYear.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(POSJinYinZhuangKuangFormYear.this, this, dialog);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {

                List<reportDayItem> reportDayItems = POSJinYinZhuangKuangUtils.jiexiDayListDatas(posbillItems);

                initSeriesForYear(reportDayItems); //初始化

            } else {
                //查询失败?
                lineChart.clear();
                // On failure all six views are reset to "0.00", including the bill count and
                // margin fields.
                for (TextView tv : tv_jyzkViews) {
                    tv.setText("0.00");
                }
                Toast.makeText(POSJinYinZhuangKuangFormYear.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }

            if(null != dialog) {
                dialog.dismiss();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return PublicQuery.getPOSSaleTongjiReport(strings[0], strings[1], posbillItems);
        }
    }
}
