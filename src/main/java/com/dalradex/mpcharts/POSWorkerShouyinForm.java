/*
 * Shows a per-cashier POS takings report for a chosen date range, on the pattern of
 * POSWorkerYejiForm: a stacked bar chart of each cashier's takings by pay method plus one swipeable
 * tab of figures per cashier. Cashiers are the bills' workerid (the logged-in staff phone that
 * took the money), not the businessman the performance report uses. Returned bills (model -1)
 * are subtracted, so all totals are net.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.PosBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * POS收银报表
 */
public class POSWorkerShouyinForm extends SwyFragmentActivity {

    /**
     * One cashier's net takings: the bill count and money overall, and the money per pay method in
     * paytypes/paymoneys, matched by index in the order the methods first appear.
     */
    public static class reportShouyinItem {
        /**
         * The bill workerid these totals belong to; diejiaOneWorkerToOnlyList looks items up by
         * exact match on it, so each id gets one item.
         */
        public String worker = "";
        /**
         * Net count: a bill adds 1 and a return subtracts 1, so two bills and one return give 1,
         * and the count can reach zero or go below it.
         */
        public int realbillcounts = 0;
        public float realmoneys = 0;
        /**
         * Net sum of the bills' youhui amounts, shown on the tab as 优惠额.
         */
        public float youhuimoneys = 0;
        /**
         * Parallel to paymoneys: the money for paytypes.get(i) is paymoneys.get(i), and both lists
         * only grow together, one entry per pay method in the order first met.
         */
        public List<Integer> paytypes = new ArrayList<Integer>();
        public List<Float> paymoneys = new ArrayList<Float>();
    }

    /**
     * Built once around barChart and reused for every range the user picks.
     */
    private BarChartManager barChartManager;
    private BarChart barChart = null;
    private TextView tv_titleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold bar_chart, tv_title and the fragslidertab fragment, since each is
        // looked up by id in this class.
        setContentView(R.layout.workyeji_reports);

        setTitle("POS收银报表");

        ActionBar actionBar = this.getActionBar();
        // The mask confines the change to the home-as-up bit, and XOR turns it to the opposite of
        // its current value; the arrow's press ends the screen in onOptionsItemSelected.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        barChart = (BarChart) findViewById(R.id.bar_chart);
        barChartManager = new BarChartManager(barChart);

        tv_titleView = (TextView) findViewById(R.id.tv_title);

        // The first load covers today; the range menu can switch it later.
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Tab i and bar i describe the same cashier; each bar stacks the cashier's money per pay
     * method, in the order of all methods met over the range (0 where a cashier has none).
     */
    private void showShouyinDatas(List<reportShouyinItem> sylists) {
        List<String> rptitles = new ArrayList<String>();
        List<Fragment> fraglists = new ArrayList<Fragment>();
        // Union of every cashier's pay methods in first-met order; for example, cashier A with
        // [cash, card] and B with [card, scan] give [cash, card, scan].
        List<Integer> alltypes = new ArrayList<Integer>();
        for (reportShouyinItem syItem : sylists) {
            rptitles.add(PlatformFunc.getWorkerName(syItem.worker));
            fraglists.add(new Fragment_1(syItem));
            for (Integer paytype : syItem.paytypes) {
                if (!alltypes.contains(paytype)) {
                    alltypes.add(paytype);
                }
            }
        }

        // The layout's slider fragment is reused and given a fresh page list on each query, with
        // tab i built from sylists.get(i).
        SlideTabFragment mFragment = (SlideTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        mFragment.build(fraglists, rptitles);

        List<String> labellists = new ArrayList<String>();
        List<List<Float>> valueslists = new ArrayList<List<Float>>();
        for (reportShouyinItem syItem : sylists) {
            labellists.add(PlatformFunc.getWorkerName(syItem.worker));
            List<Float> vvvlist = new ArrayList<Float>();
            // Each bar's segments follow alltypes; with the example above B's values are [0, card
            // money, scan money].
            for (Integer paytype : alltypes) {
                int index = syItem.paytypes.indexOf(paytype);
                vvvlist.add(index < 0 ? 0.0f : syItem.paymoneys.get(index));
            }
            valueslists.add(vvvlist);
        }

        // Colors are picked by index modulo six, so a seventh pay method reuses magenta; colors
        // and series names both line up with alltypes.
        int[] colors = {Color.MAGENTA, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW, Color.RED};
        List<Integer> vcolors = new ArrayList<>();
        List<String> snamelists = new ArrayList<>();
        for (int i = 0; i < alltypes.size(); i++) {
            vcolors.add(colors[i % colors.length]);
            snamelists.add(PlatformFunc.getPayName(alltypes.get(i)));
        }

        barChartManager.ShowBarChart(labellists, valueslists, snamelists, vcolors);
        barChartManager.setDescription(getResources().getString(R.string.app_name));
    }

    private void loadBettwenTimesFragment(String start_dt, String end_dt, String dtname) {
        // The range's label goes above the range itself, then the query runs in the background.
        tv_titleView.setText(dtname + "\n[" + start_dt + " 至 " + end_dt + "]");
        new QueryTimesWatersTask().execute(start_dt, end_dt);
    }

    private void loadTodayOrYesterdayFragment(int offset) {
        // Offset 1 means yesterday and any other value today; Calendar.MONTH counts from zero,
        // hence the +1, and the range spans the whole day from 00:00:00 to 23:59:59.
        Calendar c = Calendar.getInstance(Locale.CHINA);
        if (1 == offset) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        String day = c.get(Calendar.YEAR) + "-" + GlobalVar.formatZero(c.get(Calendar.MONTH) + 1) + "-" + GlobalVar.formatZero(c.get(Calendar.DAY_OF_MONTH));
        loadBettwenTimesFragment(day + " 00:00:00", day + " 23:59:59", 1 == offset ? "昨日" : "今日");
    }

    private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog;
        /**
         * Filled by PublicQuery on the background thread and read in onPostExecute only after
         * doInBackground has returned; each query gets a new task and so a new list.
         */
        List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();

        @Override
        protected void onPreExecute() {
            // Shown before the query starts and dismissed in onPostExecute whichever way it ends.
            this.dialog = ProgressDialog.show(POSWorkerShouyinForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(POSWorkerShouyinForm.this, this, dialog);
        }

        /**
         * Adds one bill to its cashier's totals and to that cashier's pay-method line, creating
         * either the first time it is met; a bill with model -1 is a return and is subtracted.
         */
        private void diejiaOneWorkerToOnlyList(List<reportShouyinItem> retlists, PosBillItem posbillItem) {
            // Linear scan over the items built so far, matching the bill's workerid exactly.
            reportShouyinItem t_syItem = null;
            for (reportShouyinItem sItem : retlists) {
                if (sItem.worker.compareTo(posbillItem.workerid) == 0) {
                    t_syItem = sItem;
                    break;
                }
            }
            if (null == t_syItem) {
                t_syItem = new reportShouyinItem();
                t_syItem.worker = posbillItem.workerid;
                retlists.add(t_syItem);
            }

            // Any model other than -1 counts as a sale. Example: A takes 100 in cash, then returns
            // 30 in cash, giving count 1 - 1 = 0, realmoneys 70 and a cash line of 70.
            int nflag = -1 == posbillItem.model ? -1 : 1;
            t_syItem.realbillcounts += nflag;
            t_syItem.realmoneys += nflag * posbillItem.paymoney;
            t_syItem.youhuimoneys += nflag * posbillItem.youhui;

            // A pay method not yet seen appends to both lists with the signed money, so a first
            // card return of 30 starts the card line at -30.
            int index = t_syItem.paytypes.indexOf(posbillItem.paytype);
            if (index < 0) {
                t_syItem.paytypes.add(posbillItem.paytype);
                t_syItem.paymoneys.add(nflag * posbillItem.paymoney);
            } else {
                t_syItem.paymoneys.set(index, t_syItem.paymoneys.get(index) + nflag * posbillItem.paymoney);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Cashiers appear in the order their first bill occurs in posbillItems, and that
                // order fixes both the tab order and the bar order.
                List<reportShouyinItem> sylists = new ArrayList<reportShouyinItem>();
                for (PosBillItem pbItem : posbillItems) {
                    diejiaOneWorkerToOnlyList(sylists, pbItem);
                }
                showShouyinDatas(sylists);
            } else {
                barChart.clear();
                Toast.makeText(POSWorkerShouyinForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected Boolean doInBackground(String... paras) {
            // paras holds the start and end built by loadBettwenTimesFragment; the boolean reply
            // picks the onPostExecute branch.
            return PublicQuery.getPOSSaleTongjiReport(paras[0], paras[1], posbillItems);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        if (itemid == android.R.id.home) {
            finish();
        } else if (itemid == R.id.choosereports_item) {
            // The popup is anchored at the view of the action bar item that was pressed.
            View v = findViewById(R.id.choosereports_item);
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenuStyle), v);
            popupMenu.getMenuInflater().inflate(R.menu.reports_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Calendar c = Calendar.getInstance(Locale.CHINA);
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    // Today at 23:59:59 ends the week, month, quarter and year ranges; yesterday
                    // and today build their own ranges.
                    String end_dt = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(c.get(Calendar.DAY_OF_MONTH)) + " 23:59:59";
                    if (R.id.query_yesterday == item.getItemId()) {
                        loadTodayOrYesterdayFragment(1);
                    } else if (R.id.query_today == item.getItemId()) {
                        loadTodayOrYesterdayFragment(0);
                    } else if (R.id.query_thisweekday == item.getItemId()) {
                        // Back to this week's Monday: Sunday counts as the week's seventh day.
                        c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                        // On a Wednesday (DAY_OF_WEEK 4) the step back is (4 + 5) % 7 = 2 days; on
                        // a Sunday (1) it is 6 days, and on a Monday it is 0.
                        String start_dt = c.get(Calendar.YEAR) + "-" + GlobalVar.formatZero(c.get(Calendar.MONTH) + 1) + "-" + GlobalVar.formatZero(c.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
                        loadBettwenTimesFragment(start_dt, end_dt, "本周");
                    } else if (R.id.query_thismonth == item.getItemId()) {
                        // Runs from the first of the current month up to today.
                        loadBettwenTimesFragment(year + "-" + GlobalVar.formatZero(month) + "-01 00:00:00", end_dt, "本月");
                    } else if (R.id.query_thisthreemonth == item.getItemId()) {
                        // Start month of the current quarter: month 8 gives (7 / 3) * 3 + 1 = 7,
                        // and months 1 to 3 all give 1.
                        int isThree = (month - 1) / 3 * 3 + 1;
                        loadBettwenTimesFragment(year + "-" + GlobalVar.formatZero(isThree) + "-01 00:00:00", end_dt, "本季度");
                    } else if (R.id.query_thisyear == item.getItemId()) {
                        loadBettwenTimesFragment(year + "-01-01 00:00:00", end_dt, "本年度");
                    } else if (R.id.query_thismydates == item.getItemId()) {
                        // The custom range comes back later through the listener in
                        // startChooseDtDlg.
                        startChooseDtDlg();
                    }
                    return true;
                }
            });
            popupMenu.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg() {
        SelectDtUtil seldtUtil = new SelectDtUtil();
        // The picked start and end go into the same load path as the menu ranges, under the 自定义日期
        // label.
        seldtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String seldt_start, String seldt_end) {
                loadBettwenTimesFragment(seldt_start, seldt_end, "自定义日期");
            }
        });
        seldtUtil.PopUpDtTime(this);
    }

    /**
     * Tab page with one cashier's figures as label-value rows: bill count, takings, rounding given
     * away, then one row per pay method.
     */
    public static class Fragment_1 extends Fragment {

        /**
         * Null when the system recreates the page through the no-arg constructor; onCreateView
         * then returns an empty layout.
         */
        reportShouyinItem rsitem = null;

        /**
         * Fragments need a public no-arg constructor so the system can recreate them, for example
         * after a configuration change.
         */
        public Fragment_1() {
        }

        public Fragment_1(reportShouyinItem tt_item) {
            this.rsitem = tt_item;
        }

        private View createtwiceitem(LayoutInflater inflater, ViewGroup container, String titlename, String valuename) {
            // Inflated against container to get its layout params but not attached; the caller
            // adds it to lllayout.
            View collect_child = inflater.inflate(R.layout.twice_value_aligen, container, false);
            ((TextView) collect_child.findViewById(R.id.tv_twicename)).setText(titlename);
            ((TextView) collect_child.findViewById(R.id.tv_twicevalue)).setText(valuename);
            return collect_child;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            LinearLayout lllayout = new LinearLayout(getContext());
            lllayout.setOrientation(LinearLayout.VERTICAL);
            if (null == rsitem) {
                return lllayout;
            }

            lllayout.addView(createtwiceitem(inflater, container, "收银员", PlatformFunc.getWorkerName(rsitem.worker)));
            lllayout.addView(createtwiceitem(inflater, container, "收银笔数", String.valueOf(rsitem.realbillcounts)));
            lllayout.addView(createtwiceitem(inflater, container, "收银金额(元)", GlobalVar.getF2(rsitem.realmoneys)));
            lllayout.addView(createtwiceitem(inflater, container, "优惠额(元)", GlobalVar.getF2(rsitem.youhuimoneys)));
            // One row per pay method, in this cashier's own first-met order rather than the
            // chart's alltypes order.
            for (int i = 0; i < rsitem.paytypes.size(); i++) {
                lllayout.addView(createtwiceitem(inflater, container, PlatformFunc.getPayName(rsitem.paytypes.get(i)) + "(元)", GlobalVar.getF2(rsitem.paymoneys.get(i))));
            }
            return lllayout;
        }
    }
}
