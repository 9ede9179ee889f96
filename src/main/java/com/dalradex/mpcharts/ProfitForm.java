/*
 * Shows the profit over a date range (today at start, or one chosen from the range menu), on the
 * pattern of JinYinZhuangKuangFormDay: QueryProfitTask fetches the sale and return bills and the
 * POS bills of the range in the background, and on the main thread JinYinZhuangKuangUtils and
 * POSJinYinZhuangKuangUtils fold them into day items, whose money less cost is the margin, as the
 * 经营状况 screens compute it. The figures are shown as label/value rows and can be printed
 * through PrintFuncProfit.
 */
package com.dalradex.mpcharts;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncProfit;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.KeyValue;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.SaleBillItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 利润统计
 */
public class ProfitForm extends SwyActivity {
    private TextView     tv_titleView = null;
    /**
     * Holds the figure rows; showProfitDatas replaces its children after each successful query,
     * and a failed query empties it.
     */
    private LinearLayout ll_tongjiinfo = null;
    /**
     * The range of the figures shown, "yyyy-MM-dd HH:mm:ss" each; printed as the report's time.
     */
    private String       _startdtString = "";
    private String       _stopdtString = "";
    /**
     * The figures last shown, in screen order; what the print menu hands to PrintFuncProfit.
     */
    private List<KeyValue> keyvalues = new ArrayList<KeyValue>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.profit_reports);
        setTitle("利润统计");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        tv_titleView  = (TextView) findViewById(R.id.tv_title);
        ll_tongjiinfo = (LinearLayout) findViewById(R.id.ll_tongjiinfo);

        // The first load covers today; the range menu can change it.
        loadTodayOrYesterdayFragment(0);
    }

    private View createtwiceitem(String name, String value) {
        // Inflated without a parent, so the layout's own root params are dropped and the row takes
        // LinearLayout's defaults when added.
        View llItem = LayoutInflater.from(this).inflate(R.layout.twice_value_aligen3, null);
        ((TextView) llItem.findViewById(R.id.tv_twicename)).setText(name);
        ((TextView) llItem.findViewById(R.id.tv_twicevalue)).setText(value);
        return llItem;
    }

    /**
     * Sale bills add and sale returns subtract (per day, by JinYinZhuangKuangUtils); POS bills add
     * and POS returns (model -1) subtract. Margin = money - cost for each, and the rate is the total
     * margin over the total money as a percent.
     */
    private void showProfitDatas(List<reportDayItem> saleDayItems, List<reportDayItem> posDayItems) {
        // Example: sales of 1000 at cost 600 and POS takings of 500 at cost 300 give margins of
        // 400 and 200, allmoneys 1500 and allprofit 600.
        int salebills = 0, posbills = 0;
        float salemoneys = 0, salecosts = 0, posmoneys = 0, poscosts = 0;
        for (reportDayItem dayItem : saleDayItems) {
            salebills  += dayItem.realbillcounts;
            salemoneys += dayItem.realmoneys;
            salecosts  += dayItem.costmoneys;
        }
        for (reportDayItem dayItem : posDayItems) {
            posbills  += dayItem.realbillcounts;
            posmoneys += dayItem.realmoneys;
            poscosts  += dayItem.costmoneys;
        }
        float allmoneys = salemoneys + posmoneys;
        float allprofit = allmoneys - salecosts - poscosts;

        // Cleared and refilled in screen order, which is also the order PrintFuncProfit receives.
        keyvalues.clear();
        keyvalues.add(new KeyValue("销售单数", String.valueOf(salebills)));
        keyvalues.add(new KeyValue("销售额(元)", GlobalVar.getF2(salemoneys)));
        keyvalues.add(new KeyValue("销售成本(元)", GlobalVar.getF2(salecosts)));
        keyvalues.add(new KeyValue("销售毛利(元)", GlobalVar.getF2(salemoneys - salecosts)));
        keyvalues.add(new KeyValue("POS单数", String.valueOf(posbills)));
        keyvalues.add(new KeyValue("POS销售额(元)", GlobalVar.getF2(posmoneys)));
        keyvalues.add(new KeyValue("POS成本(元)", GlobalVar.getF2(poscosts)));
        keyvalues.add(new KeyValue("POS毛利(元)", GlobalVar.getF2(posmoneys - poscosts)));
        keyvalues.add(new KeyValue("合计销售额(元)", GlobalVar.getF2(allmoneys)));
        keyvalues.add(new KeyValue("合计毛利(元)", GlobalVar.getF2(allprofit)));
        // With the numbers above the rate is 600 * 100 / 1500 = 40.00; the zero check keeps an
        // empty range from giving NaN or Infinity, since float division by zero throws no
        // exception.
        keyvalues.add(new KeyValue("毛利率(%)", allmoneys == 0 ? "0.00" : GlobalVar.getF2(allprofit * 100 / allmoneys)));

        ll_tongjiinfo.removeAllViews();
        for (KeyValue kv : keyvalues) {
            ll_tongjiinfo.addView(createtwiceitem(kv.key, kv.value));
        }
    }

    private void loadBettwenTimesFragment(String startdate, String stopdate, String titleString) {
        tv_titleView.setText(titleString + "\n[" + startdate + " 至 " + stopdate + "]");
        // Stored as the query starts, so the printed range follows the last range requested even
        // when its query failed.
        _startdtString = startdate;
        _stopdtString  = stopdate;
        new QueryProfitTask().execute(startdate, stopdate);
    }

    private void loadTodayOrYesterdayFragment(int offset) {
        // Offset 1 moves the day back one; any other value keeps today, and MONTH counts from
        // zero, hence the +1.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        if (1 == offset) {
            cal.add(Calendar.DATE, -1);
        }
        String day = cal.get(Calendar.YEAR) + "-" + GlobalVar.formatZero(cal.get(Calendar.MONTH) + 1) + "-" + GlobalVar.formatZero(cal.get(Calendar.DAY_OF_MONTH));
        loadBettwenTimesFragment(day + " 00:00:00", day + " 23:59:59", 1 == offset ? "昨日" : "今日");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        // The print item is added here in code alongside the menu resource's items and sits in the
        // action bar when there is room.
        menu.add(Menu.NONE, R.id.justprint_item, Menu.NONE, "打印").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.justprint_item: {
                // Prints whatever keyvalues holds now: the last successful figures, or an empty
                // list after a failed query.
                PrintFuncProfit printfunc = new PrintFuncProfit(keyvalues, _startdtString + " 至 " + _stopdtString);
                LocalPrintQunueBt localqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
                // With no local print queue nothing is printed and no message appears; the toast
                // only confirms that the job was queued.
                if (localqunuebt != null) {
                    localqunuebt.addToQunue(printfunc);
                    Toast.makeText(this, "利润统计打印任务已提交!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.choosereports_item: {
                // Anchored at the view of the pressed action bar item.
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenuStyle), findViewById(R.id.choosereports_item));
                popup.getMenuInflater().inflate(R.menu.reports_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem clkitem) {
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        // Today at 23:59:59 closes the week, month, quarter and year ranges.
                        String endtime = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(c.get(Calendar.DAY_OF_MONTH)) + " 23:59:59";
                        if (R.id.query_yesterday == clkitem.getItemId()) {
                            loadTodayOrYesterdayFragment(1);
                        } else if (R.id.query_today == clkitem.getItemId()) {
                            loadTodayOrYesterdayFragment(0);
                        } else if (R.id.query_thisweekday == clkitem.getItemId()) {
                            // Back to this week's Monday: Sunday counts as the week's seventh day.
                            c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                            // A Saturday (DAY_OF_WEEK 7) steps back (7 + 5) % 7 = 5 days to
                            // Monday; a Sunday (1) steps back 6 days.
                            String starttime = c.get(Calendar.YEAR) + "-" + GlobalVar.formatZero(c.get(Calendar.MONTH) + 1) + "-" + GlobalVar.formatZero(c.get(Calendar.DAY_OF_MONTH)) + " 00:00:00";
                            loadBettwenTimesFragment(starttime, endtime, "本周");
                        } else if (R.id.query_thismonth == clkitem.getItemId()) {
                            loadBettwenTimesFragment(year + "-" + GlobalVar.formatZero(month) + "-01 00:00:00", endtime, "本月");
                        } else if (R.id.query_thisthreemonth == clkitem.getItemId()) {
                            // Month 11 gives (10 / 3) * 3 + 1 = 10, so the quarter starts in
                            // October.
                            int qmonth = (month - 1) / 3 * 3 + 1;
                            loadBettwenTimesFragment(year + "-" + GlobalVar.formatZero(qmonth) + "-01 00:00:00", endtime, "本季度");
                        } else if (R.id.query_thisyear == clkitem.getItemId()) {
                            loadBettwenTimesFragment(year + "-01-01 00:00:00", endtime, "本年度");
                        } else if (R.id.query_thismydates == clkitem.getItemId()) {
                            startChooseDtDlg();
                        }
                        return true;
                    }
                });
                popup.show();
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startChooseDtDlg() {
        SelectDtUtil dtDlg = new SelectDtUtil();
        // The picked start and end go through loadBettwenTimesFragment like the menu ranges, under
        // the 自定义日期 label.
        dtDlg.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String starttime, String endtime) {
                loadBettwenTimesFragment(starttime, endtime, "自定义日期");
            }
        });
        dtDlg.PopUpDtTime(this);
    }

    private class QueryProfitTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled by the background queries and read only in onPostExecute, after doInBackground
         * has returned.
         */
        List<SaleBillItem> salebillItems = new ArrayList<>();
        List<SaleBillItem> backbillItems = new ArrayList<>();
        List<PosBillItem>  posbillItems  = new ArrayList<>();
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(ProfitForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(ProfitForm.this, this, dialog);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The sale and return bills are folded into one day list and the POS bills into
                // another, and both are passed on to be summed.
                showProfitDatas(JinYinZhuangKuangUtils.jiexiDayListDatas(salebillItems, backbillItems),
                        POSJinYinZhuangKuangUtils.jiexiDayListDatas(posbillItems));
            } else {
                // Clearing keyvalues as well means a print after a failed query sends no stale
                // figures.
                ll_tongjiinfo.removeAllViews();
                keyvalues.clear();
                Toast.makeText(ProfitForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * The && short-circuits, so if the sale query fails the POS query is never sent, and false
         * leads onPostExecute to its failure branch.
         */
        @Override
        protected Boolean doInBackground(String... x) {
            // Both queries must answer: a figure left out would make the profit wrong.
            return PublicQuery.getSaleTongjiReport(x[0], x[1], salebillItems, backbillItems)
                    && PublicQuery.getPOSSaleTongjiReport(x[0], x[1], posbillItems);
        }
    }
}
