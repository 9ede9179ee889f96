/*
 * Reports sales performance per staff member over a chosen date range. A range, today by default
 * or one picked from the popup menu, goes through loadBettwenTimesFragment, which sets the heading
 * and runs QueryTimesWatersTask. The task's background step fills the sale and return bill lists
 * through PublicQuery, and onPostExecute folds them into one reportWorkerItem per businessman.
 * showWorkerDatas then builds one detail tab per worker in the SlideTabFragment and a grouped bar
 * chart of sales and gross profit. Each new query replaces the tabs and the chart as a whole.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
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

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyFragmentActivity;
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

public class WorkerYejiForm extends SwyFragmentActivity
{
    private BarChart barChart = null;
    private BarChartManager barChartManager = null;

    private TextView tv_titleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.workyeji_reports);
        setTitle("员工业绩报表");
        ActionBar actionBar = getActionBar();
        // XOR flips the DISPLAY_HOME_AS_UP bit, and the mask limits the change to that bit. An up
        // arrow that was off is therefore shown, and its tap arrives as android.R.id.home in
        // onOptionsItemSelected.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        barChart = findViewById(R.id.bar_chart);
        barChartManager = new BarChartManager(barChart);

        tv_titleView = (TextView) findViewById(R.id.tv_title);

        //加载moren今日数据
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Tabs and bars follow the list order: workers in the order they first appear in the sale
     * bills, then any seen only in returns. Tab titles and the chart's labels both come from
     * PlatformFunc.getWorkerName.
     */
    private void showWorkerDatas(List<reportWorkerItem> rwtItems)
    {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        for(int i=0; i<rwtItems.size(); i++) {
            reportWorkerItem it = rwtItems.get(i);
            titles.add(PlatformFunc.getWorkerName(it.worker));
            fragments.add(new Fragment_1(it));
        }
        // The SlideTabFragment must already have its view, since build uses its radio group and
        // pager.
        SlideTabFragment stf = (SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        stf.build(fragments, titles);

        List<String> workerNames = new ArrayList<>();

        List<List<Float>> vals = new ArrayList<>();

        for(reportWorkerItem it : rwtItems)
        {
            // realmoneys is already net of returns, so a worker with a 500 sale and a 100 return
            // plots 400.
            float xiaoshoue = it.realmoneys;
            String workerName = PlatformFunc.getWorkerName(it.worker);
            // Gross profit, e.g. realmoneys 400 and costmoneys 250 give 150.
            float maoli = it.realmoneys - it.costmoneys;

            workerNames.add(workerName);
            // Each inner list holds one value per series, in the same order as groups and
            // colorlist: index 0 is sales, index 1 gross profit.
            List<Float> oneServer = new ArrayList<Float>();

            oneServer.add(xiaoshoue);
            oneServer.add(maoli);
            vals.add(oneServer);
        }

        // Colours are matched to groups and to the inner value lists by position.
        List<Integer> colorlist = new ArrayList<Integer>();
        colorlist.add(Color.MAGENTA);
        colorlist.add(Color.GREEN);

        List<String> groups = new ArrayList<String>();
        groups.add("销售额");
        groups.add("毛利");
        barChartManager.ShowBarChart(workerNames, vals, groups, colorlist);
        barChartManager.setDescription(this.getResources().getString(R.string.app_name));
    }

    /**
     * Takes the start and end strings as its two params. The two bill lists are filled on the
     * background thread and read only in onPostExecute, after doInBackground has finished.
     */
    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog dialog;
        List<SaleBillItem> salebillItems = new ArrayList<SaleBillItem>();
        List<SaleBillItem> backbillItems = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            // The dialog is dismissed in onPostExecute on both success and failure.
            dialog = ProgressDialog.show(WorkerYejiForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(WorkerYejiForm.this, this, dialog);
        }

        /**
         * Adds one bill to the matching worker's totals and creates the entry when the businessman
         * is new. Sales add to the count, amount and cost. Returns subtract from them with the
         * sign -1 and add the bill amount to backmoneys instead. youhui is added for both kinds.
         */
        private void diejiaOneWorkerToOnlyList(List<reportWorkerItem> rwtItems, SaleBillItem item, float costmoney, boolean isSale)
        {
            float zhekoumoneys = 0;
            float youhuimoneys = 0;
            float backmoneys = 0;
            int zhengfushu = isSale ? 1 : -1;

            youhuimoneys = item.youhui;
            if(isSale) {
                // The discount is the part of the amount that the rebate percentage does not
                // cover: money 200 with rebate 90 gives 200 - 0.9 × 200 = 20.
                zhekoumoneys = item.money - item.rebate / 100f * item.money;
            }
            else {
                backmoneys = item.money;
            }

            reportWorkerItem oneItem = null;
            // Linear scan by exact string comparison. There is at most one entry per worker, since
            // a new entry is only added when none matches.
            for(reportWorkerItem rwt : rwtItems) {
                if(rwt.worker.compareTo(item.businessman) == 0) {
                    oneItem = rwt;
                    break;
                }
            }

            if(oneItem == null) {
                oneItem = new reportWorkerItem();
                oneItem.worker = item.businessman;
                rwtItems.add(oneItem);
            }

            // Worked: a sale of 300 costing 180, then a return of 100 costing 60, leaves count 0,
            // realmoneys 200, costmoneys 120 and backmoneys 100.
            oneItem.realbillcounts += (1*zhengfushu);
            oneItem.realmoneys += (item.money * zhengfushu);
            oneItem.costmoneys += (costmoney * zhengfushu);
            oneItem.backmoneys += backmoneys;

            oneItem.zhekoumoneys += zhekoumoneys;
            oneItem.youhuimoneys += youhuimoneys;
        }

        /**
         * Sales are folded first, then returns. A worker seen only in returns is therefore
         * appended after all sellers and ends with negative totals.
         */
        private List<reportWorkerItem> jiexiWorkerListDatas()
        {
            List<reportWorkerItem> retlist = new ArrayList<reportWorkerItem>();

            for(SaleBillItem it : salebillItems)
            {
                // Bill cost is the sum of count × cost over the decoded goods; an empty goods list
                // gives cost 0.
                List<ChooseItem> goodlist = PlatformFunc.decodeGoodsFromString(it.goodslist);

                float costmoney = 0;
                for(int i=0; i<goodlist.size(); i++)
                {
                    ChooseItem cit = goodlist.get(i);
                    costmoney += (cit.count * cit.cost);
                }
                diejiaOneWorkerToOnlyList(retlist, it, costmoney, true);
            }

            for(SaleBillItem it : backbillItems)
            {
                List<ChooseItem> goodlist = PlatformFunc.decodeGoodsFromString(it.goodslist);
                float costmoney = 0;
                for(int i=0; i<goodlist.size(); i++)
                {
                    ChooseItem cit = goodlist.get(i);
                    costmoney += (cit.count * cit.cost);
                }
                diejiaOneWorkerToOnlyList(retlist, it, costmoney, false);
            }

            return retlist;
        }

        protected void onPostExecute(Boolean result)
        {
            if(result)
            {
                // Aggregation runs here on the UI thread, once the background query has finished.
                List<reportWorkerItem> rptwkrItems = jiexiWorkerListDatas();
                showWorkerDatas(rptwkrItems);
            }
            else {
                // On failure the chart is cleared, but the tabs keep the previous result because
                // showWorkerDatas is not called.
                barChart.clear();
                Toast.makeText(WorkerYejiForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }

            if(dialog != null) {
                dialog.dismiss();
            }
        }

        protected void onCancelled()
        {
            super.onCancelled();
        }

        protected Boolean doInBackground(String... strings)
        {
            // strings[0] and strings[1] are the start and end passed to execute. The query's
            // boolean result decides which branch onPostExecute takes.
            return PublicQuery.getSaleTongjiReport(strings[0], strings[1], this.salebillItems, this.backbillItems);
        }
    }

    /**
     * The heading is preText, a line break, then the bracketed start and end. Each call starts a
     * new task, so the task that finishes last decides what stays shown.
     */
    private void loadBettwenTimesFragment(String startdt, String enddt, String preText)
    {
        tv_titleView.setText(preText + "\n[" + startdt + " 至 " + enddt + "]");
        new QueryTimesWatersTask().execute(startdt, enddt);
    }

    /**
     * A flag of 1 steps back one day; any other value means today. The range covers the whole day,
     * from 00:00:00 to 23:59:59, in the "yyyy-MM-dd HH:mm:ss" form.
     */
    private void loadTodayOrYesterdayFragment(int flag)	//0:今天， 1：昨天
    {
        Calendar curCal = Calendar.getInstance(Locale.CHINA);
        int year, month, day;
        if(1 == flag) {
            // Adding -1 to DAY_OF_MONTH rolls over months and years, so the first of a month
            // yields the last day of the previous month.
            curCal.add(Calendar.DAY_OF_MONTH, -1);
        }
        year = curCal.get(Calendar.YEAR);
        month = curCal.get(Calendar.MONTH) + 1;
        day = curCal.get(Calendar.DAY_OF_MONTH);
        String startDt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 00:00:00";
        String endDt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";
        loadBettwenTimesFragment(startDt, endDt, (1 == flag)?"昨日":"今日");
    }

    /**
     * Pads to two digits: 7 becomes "07", 12 stays "12".
     */
    private String formatZero(int m)
    {
        String mn = (m < 10)?("0" + m):String.valueOf(m);
        return mn;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The up arrow closes the screen.
        if (itemId == android.R.id.home) {
            finish();
        }
        else if (itemId == R.id.choosereports_item) {
                // Anchors the popup to the toolbar view that carries the menu item's id.
                View menuItemView = findViewById(R.id.choosereports_item); // SAME ID AS MENU ITEM
                Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenuStyle);
                PopupMenu popupMenu = new PopupMenu(wrapper, menuItemView);
                popupMenu.getMenuInflater().inflate(R.menu.reports_popup, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if(R.id.query_yesterday == item.getItemId())
                        {
                            loadTodayOrYesterdayFragment(1);
                        }
                        else if(R.id.query_today == item.getItemId())
                        {
                            loadTodayOrYesterdayFragment(0);
                        }
                        else if(R.id.query_thisweekday == item.getItemId())
                        {
                            Calendar curCal = Calendar.getInstance(Locale.CHINA);
                            int year, month, day;
                            year = curCal.get(Calendar.YEAR);
                            month = curCal.get(Calendar.MONTH) + 1;
                            day = curCal.get(Calendar.DAY_OF_MONTH);
                            String enddt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";

                            // Monday (2) maps to 0 and Sunday (1) maps to 6, so subtracting subof
                            // days lands on this week's Monday. For example, Wednesday (4) steps
                            // back 2 days.
                            int wkof = curCal.get(Calendar.DAY_OF_WEEK);	//1-7是周日到周六
                            int subof = 0;
                            if(2 == wkof) {
                                subof = 0;
                            }
                            else if(3 == wkof) {
                                subof = 1;
                            }
                            else if(4 == wkof) {
                                subof = 2;
                            }
                            else if(5 == wkof) {
                                subof = 3;
                            }
                            else if(6 == wkof) {
                                subof = 4;
                            }
                            else if(7 == wkof) {
                                subof = 5;
                            }
                            else if(1 == wkof) {
                                subof = 6;
                            }
                            // Going back by DAY_OF_YEAR crosses month and year boundaries, which
                            // is why year and month are read again after the shift.
                            curCal.add(Calendar.DAY_OF_YEAR, subof*-1);
                            year = curCal.get(Calendar.YEAR);
                            month = curCal.get(Calendar.MONTH) + 1;
                            day = curCal.get(Calendar.DAY_OF_MONTH);
                            String startdt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 00:00:00";
                            loadBettwenTimesFragment(startdt, enddt, "本周");
                        }
                        else if(R.id.query_thismonth == item.getItemId())
                        {
                            Calendar curCal = Calendar.getInstance(Locale.CHINA);
                            int year, month, day;
                            year = curCal.get(Calendar.YEAR);
                            month = curCal.get(Calendar.MONTH) + 1;
                            day = curCal.get(Calendar.DAY_OF_MONTH);
                            String enddt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";
                            // The month range runs from day 01 of the current month up to the end
                            // of today.
                            String startdt = year + "-" + formatZero(month) + "-" + formatZero(1) + " 00:00:00";
                            loadBettwenTimesFragment(startdt, enddt, "本月");
                        }
                        else if(R.id.query_thisthreemonth == item.getItemId())
                        {
                            Calendar curCal = Calendar.getInstance(Locale.CHINA);
                            int year, month, day;
                            year = curCal.get(Calendar.YEAR);
                            month = curCal.get(Calendar.MONTH) + 1;
                            day = curCal.get(Calendar.DAY_OF_MONTH);
                            String enddt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";
                            // Snaps to the first month of the quarter: month 5 maps to 4, so the
                            // range begins on day 01 of month 04 of this year.
                            if(month >= 1 && month <= 3) {
                                month = 1;
                            }
                            else if(month >= 4 && month <= 6) {
                                month = 4;
                            }
                            else if(month >= 7 && month <= 9) {
                                month = 7;
                            }
                            else if(month >= 10 && month <= 12) {
                                month = 10;
                            }
                            String startdt = year + "-" + formatZero(month) + "-" + formatZero(1) + " 00:00:00";
                            loadBettwenTimesFragment(startdt, enddt, "本季度");
                        }
                        else if(R.id.query_thisyear == item.getItemId())
                        {
                            Calendar curCal = Calendar.getInstance(Locale.CHINA);
                            int year, month, day;
                            year = curCal.get(Calendar.YEAR);
                            month = curCal.get(Calendar.MONTH) + 1;
                            day = curCal.get(Calendar.DAY_OF_MONTH);
                            String enddt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 23:59:59";
                            // The year range starts on day 01 of month 01 and ends with today.
                            String startdt = year + "-" + formatZero(1) + "-" + formatZero(1) + " 00:00:00";
                            loadBettwenTimesFragment(startdt, enddt, "本年度");
                        }
                        else if(R.id.query_thismydates == item.getItemId())
                        {
                            // A custom range comes back through the dialog's listener into
                            // loadBettwenTimesFragment.
                            startChooseDtDlg();
                        }
                        return true;
                    }
                });
                popupMenu.show();
        }
        // The superclass is always called, also after an item has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg()
    {
        SelectDtUtil sdu = new SelectDtUtil();
        sdu.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String startdt, String enddt) {
                loadBettwenTimesFragment(startdt, enddt, "自定义日期");
            }
        });
        sdu.PopUpDtTime(WorkerYejiForm.this);
    }

    /**
     * Detail page for one worker: a vertical list of label and value rows, each followed by a
     * light grey divider one pixel high.
     */
    public static class Fragment_1 extends Fragment
    {
        /**
         * Held by reference, so the page shows the item's values as they are when the view is
         * built.
         */
        reportWorkerItem rwitem;

        public Fragment_1() {
        }

        public Fragment_1(reportWorkerItem it) {
            rwitem = it;
        }

        /**
         * The inflate call passes container but sets attachToRoot to false, so the row can be
         * added to the new LinearLayout rather than to container.
         */
        private View createtwiceitem(LayoutInflater inflater, ViewGroup container, String key, String val)
        {
            View view = inflater.inflate(R.layout.twice_value_aligen, container, false);
            TextView keyView = view.findViewById(R.id.tv_twicename);
            keyView.setText(key);
            TextView valView = view.findViewById(R.id.tv_twicevalue);
            valView.setText(val);
            return view;
        }

        private View getspaceview()
        {
            View spview = new View(getContext());
            spview.setBackgroundColor(Color.LTGRAY);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 1);
            spview.setLayoutParams(layoutParams);
            return spview;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout newLayout = new LinearLayout(getContext());
            newLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newLayout.setLayoutParams(layoutParams);
            if(rwitem == null) {
                return newLayout;
            }

            newLayout.addView(createtwiceitem(inflater, container, "员工名称", PlatformFunc.getWorkerName(rwitem.worker)));
            newLayout.addView(getspaceview());
            newLayout.addView(createtwiceitem(inflater, container, "销售笔数", String.valueOf(rwitem.realbillcounts)));
            newLayout.addView(getspaceview());
            newLayout.addView(createtwiceitem(inflater, container, "销售额(元)", GlobalVar.getF2(rwitem.realmoneys)));
            newLayout.addView(getspaceview());
            // Gross profit is again derived as realmoneys minus costmoneys, both already netted
            // for returns.
            newLayout.addView(createtwiceitem(inflater, container, "销售毛利(元)", GlobalVar.getF2(rwitem.realmoneys - rwitem.costmoneys)));
            newLayout.addView(getspaceview());
            newLayout.addView(createtwiceitem(inflater, container, "退货额(元)", GlobalVar.getF2(rwitem.backmoneys)));
            newLayout.addView(getspaceview());
            newLayout.addView(createtwiceitem(inflater, container, "折扣额(元)", GlobalVar.getF2(rwitem.zhekoumoneys)));
            newLayout.addView(getspaceview());
            newLayout.addView(createtwiceitem(inflater, container, "优惠额(元)", GlobalVar.getF2(rwitem.youhuimoneys)));
            newLayout.addView(getspaceview());
            return newLayout;
        }
    }
}
