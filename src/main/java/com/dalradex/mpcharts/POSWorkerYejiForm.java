/*
 * Shows a per-worker POS sales report for a chosen date range, as a grouped bar chart of sales and
 * gross profit plus one swipeable tab of figures per worker. Every range goes through
 * loadBettwenTimesFragment, whether it is today at start-up, a preset from the popup menu or a
 * custom pick; that method sets the title and starts a background query. The query fills the
 * task's bill list off the UI thread. onPostExecute then folds those bills into one total per
 * worker and hands the totals to showWorkerDatas, which builds both the tabs and the chart.
 * Returned bills are subtracted, so all totals are net.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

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
import com.dalradex.structs.PosItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity holding the chart manager and title view that every reload writes into; the layout must
 * provide bar_chart, tv_title and the fragslidertab fragment.
 */
public class POSWorkerYejiForm extends SwyFragmentActivity {

    /**
     * Wraps barChart; created once in onCreate and reused on each reload so the chart is redrawn
     * in place.
     */
    private BarChartManager barChartManager ;
    private BarChart barChart = null ;

    private TextView tv_titleView = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workyeji_reports);

        setTitle("POS前台员工业绩报表");

        ActionBar actionBar = this.getActionBar() ;
        // Flips only the home-as-up flag relative to the current options, because
        // DISPLAY_HOME_AS_UP is also the mask; the home arrow is handled in onOptionsItemSelected.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        barChart = (BarChart) findViewById(R.id.bar_chart) ;
        barChartManager = new BarChartManager(barChart);

        tv_titleView = (TextView)findViewById(R.id.tv_title)  ;

        // Loads today's figures on first display; offset 0 selects today.
        loadTodayOrYesterdayFragment(0);
    }

    /**
     * Builds two views from the same worker list: tab titles and fragments first, then chart
     * labels and value pairs, both in list order, so tab i and bar group i describe the same
     * worker.
     */
    private void showWorkerDatas(List<reportWorkerItem> wklists) {
        List<String> rptitles = new ArrayList<String>();
        List<Fragment> fraglists = new ArrayList<Fragment>();
        for(int ii = 0 ;ii<wklists.size();ii++) {
            reportWorkerItem wklItem = wklists.get(ii);
            rptitles.add(PlatformFunc.getWorkerName(wklItem.worker));
            Fragment_1 bettwenFragment = new Fragment_1(wklItem);
            fraglists.add(bettwenFragment);
        }

        // The slide-tab fragment is declared in the layout and looked up by id; build receives the
        // fragment and title lists, which stay the same length and order.
        SlideTabFragment mFragment = (SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        mFragment.build(fraglists, rptitles);

        List<String> labellists = new ArrayList<String>();
        List<List<Float>> valueslists = new ArrayList<List<Float>>();
        for(reportWorkerItem wkItem : wklists) {
            float xiaoshoue = wkItem.realmoneys ;
            String workername = PlatformFunc.getWorkerName(wkItem.worker);
            // Gross profit is net paid money minus net cost; e.g. realmoneys 150 and costmoneys 90
            // give 60, the same figure Fragment_1 shows.
            float arriveProfit = wkItem.realmoneys - wkItem.costmoneys ;

            labellists.add(workername);
            // Each worker's list holds sales first and profit second, matching the order of
            // vcolors and snamelists below: sales in magenta, profit in green.
            List<Float> vvvlist = new ArrayList<Float>();
            vvvlist.add(xiaoshoue);
            vvvlist.add(arriveProfit);
            valueslists.add(vvvlist);
        }

        List<Integer> vcolors=new ArrayList<>();
        vcolors.add(Color.MAGENTA);
        vcolors.add(Color.GREEN);

        List<String> snamelists=new ArrayList<>();
        snamelists.add("销售额");
        snamelists.add("毛利");

        barChartManager.ShowBarChart(labellists,valueslists,snamelists,vcolors);
        barChartManager.setDescription(getResources().getString(R.string.app_name));
    }

    /**
     * Single entry point for every range: the title shows the label above the range, and a new
     * task is started per call because an AsyncTask instance can run only once; the strings reach
     * the task as paras[0] and paras[1].
     */
    private void loadBettwenTimesFragment(String start_dt,String end_dt,String dtname) {
        tv_titleView.setText(dtname + "\n[" + start_dt + " 至 " + end_dt + "]");
        new QueryTimesWatersTask().execute(start_dt,end_dt) ;
    }

    private void loadTodayOrYesterdayFragment(int offset) {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        // Only offset 1 steps back a day to yesterday; any other value keeps today, and the label
        // below uses the same test.
        if(1 == offset ) {
            c.add(Calendar.DAY_OF_MONTH,-1);
        }

        int nowYear = c.get(Calendar.YEAR);
        int nowMonth = c.get(Calendar.MONTH) + 1 ;
        int nowDay = c.get(Calendar.DAY_OF_MONTH);

        // Both bounds fall on the same day, from midnight to the last second; the month gets +1
        // because Calendar months count from zero, e.g. MONTH 2 becomes "03".
        String start_dt = nowYear + "-" + formatZero(nowMonth) + "-" + formatZero(nowDay) + " 00:00:00";
        String end_dt = nowYear + "-" + formatZero(nowMonth) + "-" + formatZero(nowDay) + " 23:59:59";
        String dtname = 1==offset ? "昨日" : "今日";

        loadBettwenTimesFragment(start_dt,end_dt,dtname);
    }

    /**
     * Pads to two digits for the yyyy-MM-dd strings: 7 gives "07", while 12 stays "12".
     */
    private String formatZero(int zzint) {
        if(zzint < 10) {
            return "0" + String.valueOf(zzint) ;
        }

        return String.valueOf(zzint);
    }

    /**
     * Runs the sales query off the UI thread and aggregates its bills on the UI thread; the bill
     * list belongs to this task instance, so each reload starts from an empty list.
     */
    private class QueryTimesWatersTask extends AsyncTask<String,Void,Boolean> {
        private ProgressDialog dialog ;
        List<PosBillItem> posbillItems = new ArrayList<PosBillItem>() ;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown before the query starts and is dismissed in
            // onPostExecute however the query ended.
            this.dialog = ProgressDialog.show(POSWorkerYejiForm.this, "", "正在查询数据，请稍候...");
            ActivityCollector.closeWith(POSWorkerYejiForm.this, this, dialog);
        }

        /**
         * Adds one bill to its worker's running totals, creating the worker entry the first time
         * that businessman appears, so the list holds one entry per worker in order of their first
         * bill.
         */
        private void diejiaOneWorkerToOnlyList(List<reportWorkerItem> retlists,PosBillItem posbillItem,
                                               float costs,float arrivemoneys) {
            float onebillyouhuifee = posbillItem.youhui ;

            reportWorkerItem t_wkItem = null ;
            // Linear search by exact worker string; compareTo returning 0 means the strings are
            // equal.
            for(reportWorkerItem wItem : retlists) {
                if(wItem.worker.compareTo(posbillItem.businessman)==0) {
                    t_wkItem = wItem ;
                    break;
                }
            }

            if(null == t_wkItem ) {
                t_wkItem = new reportWorkerItem();
                t_wkItem.worker = posbillItem.businessman ;

                retlists.add(t_wkItem);
            }

            // Bills with model -1 are returns and are subtracted
            int nflag = -1 ;
            if(-1 != posbillItem.model) {
                nflag = 1 ;
            }

            // Every total moves with the same sign, so a returned bill undoes one bill count along
            // with its paid money, cost, post-rebate amount and youhui fee; e.g. a sale paying 50
            // and then a return of 20 leave realmoneys 30 and realbillcounts 0.
            t_wkItem.realbillcounts = t_wkItem.realbillcounts + nflag*1 ;
            t_wkItem.realmoneys = t_wkItem.realmoneys + nflag*posbillItem.paymoney ;
            t_wkItem.costmoneys = t_wkItem.costmoneys + nflag*costs ;
            t_wkItem.zhekoumoneys = t_wkItem.zhekoumoneys + nflag*arrivemoneys ;
            t_wkItem.youhuimoneys = t_wkItem.youhuimoneys + nflag*onebillyouhuifee ;
        }

        /**
         * Decodes each bill's goods list into items and sums two figures per bill: cost as count
         * times unit cost, and the post-rebate amount. The bill is then passed with those sums to
         * diejiaOneWorkerToOnlyList.
         */
        private List<reportWorkerItem> jiexiWorkerListDatas() {
            List<reportWorkerItem> retlists = new ArrayList<reportWorkerItem>() ;
            for(PosBillItem pbItem : posbillItems) {
                List<PosItem> poslists = PlatformFunc.decodeGoodsListFromPosBill(pbItem.goodslist);

                float onebillcosts = 0.0f ;
                float onebillarrivedmoneys = 0.0f ;

                for(int iii=0;iii<poslists.size();iii++){
                    PosItem posItem = poslists.get(iii) ;

                    // Rebate is a percentage taken off the line: count 2, price 10 and rebate 20
                    // give 2*10*80/100 = 16, while a rebate of 0 keeps the full price.
                    float arrivemoneys = posItem.count*posItem.price*(100.0f-posItem.rebate)/100.0f ;
                    onebillcosts = onebillcosts + posItem.count*posItem.cost ;
                    onebillarrivedmoneys = onebillarrivedmoneys + arrivemoneys ;
                }

                // Paid money is read from the bill itself, not from these item sums, so realmoneys
                // and zhekoumoneys are computed separately.
                diejiaOneWorkerToOnlyList(retlists,pbItem,onebillcosts,onebillarrivedmoneys);
            }

            return retlists ;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the bills are aggregated and displayed; on failure only the chart is
            // cleared.
            if(result) {
                List<reportWorkerItem> wklists = jiexiWorkerListDatas();
                showWorkerDatas(wklists);
            } else {
                barChart.clear();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(String... paras) {
            // PublicQuery fills posbillItems for the given range and returns whether the query
            // succeeded; the list is read only afterwards, in onPostExecute.
            Boolean queryret = PublicQuery.getPOSSaleTongjiReport(paras[0],paras[1],posbillItems);
            return queryret ;
        }
    }

    // Menu appear
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        // Adds the report menu, whose choosereports_item opens the range popup.
        inflater.inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Menu select
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemid = item.getItemId();

        // The home arrow enabled in onCreate closes the report.
        if (itemid == android.R.id.home) {
            finish();
        } else if(itemid == R.id.choosereports_item){
            // The popup is anchored to the action bar view of the item just pressed and styled
            // through a theme wrapper.
            View v = findViewById(R.id.choosereports_item) ;
            ContextThemeWrapper cthemeWrapper = new ContextThemeWrapper(POSWorkerYejiForm.this, R.style.PopupMenuStyle) ;
            PopupMenu popupMenu = new PopupMenu(cthemeWrapper, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.reports_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(R.id.query_yesterday==item.getItemId()) {
                        loadTodayOrYesterdayFragment(1);
                    } else if(R.id.query_today==item.getItemId()) {
                        loadTodayOrYesterdayFragment(0);
                    } else if(R.id.query_thisweekday==item.getItemId()) {
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        int year_temp = c.get(Calendar.YEAR);
                        int month_temp = c.get(Calendar.MONTH) + 1;
                        int day_temp = c.get(Calendar.DAY_OF_MONTH);
                        String end_dt = year_temp + "-" + formatZero(month_temp) + "-" + formatZero(day_temp) + " 23:59:59";

                        // Days since Monday
                        int weekno = c.get(Calendar.DAY_OF_WEEK);
                        // Example: on Thursday the offset is 3, so the start moves back three days
                        // to Monday; on Sunday it is 6, so each week runs from Monday to Sunday.
                        int offset = 0;
                        if (Calendar.MONDAY == weekno) {
                            offset = 0;
                        } else if (Calendar.TUESDAY == weekno) {
                            offset = 1 ;
                        } else if (Calendar.WEDNESDAY == weekno) {
                            offset = 2 ;
                        } else if (Calendar.THURSDAY == weekno) {
                            offset = 3 ;
                        } else if (Calendar.FRIDAY == weekno) {
                            offset = 4 ;
                        } else if (Calendar.SATURDAY == weekno) {
                            offset = 5 ;
                        } else if (Calendar.SUNDAY == weekno) {
                            offset = 6 ;
                        }
                        int decrease = -1 * offset ;
                        // Adding a negative DAY_OF_YEAR lets Calendar roll back across month and
                        // year boundaries, which is why year and month are read again after the
                        // shift.
                        c.add(Calendar.DAY_OF_YEAR, decrease);
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);

                        String start_dt = year + "-" + formatZero(month) + "-" + formatZero(day) + " 00:00:00";
                        String dtname = "本周";
                        loadBettwenTimesFragment(start_dt,end_dt,dtname);
                    } else if(R.id.query_thismonth==item.getItemId()) {
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        int year_temp = c.get(Calendar.YEAR);
                        int month_temp = c.get(Calendar.MONTH) + 1;
                        int day_temp = c.get(Calendar.DAY_OF_MONTH);
                        String end_dt = year_temp + "-" + formatZero(month_temp) + "-" + formatZero(day_temp) + " 23:59:59";

                        // The month range runs from day 1 of the current month to the end of
                        // today.
                        String start_dt = year_temp + "-" + formatZero(month_temp) + "-" + formatZero(1) + " 00:00:00";
                        String dtname = "本月";
                        loadBettwenTimesFragment(start_dt,end_dt,dtname);
                    } else if(R.id.query_thisthreemonth==item.getItemId()) {
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        int year_temp = c.get(Calendar.YEAR);
                        int month_temp = c.get(Calendar.MONTH) + 1;
                        int day_temp = c.get(Calendar.DAY_OF_MONTH);
                        String end_dt = year_temp + "-" + formatZero(month_temp) + "-" + formatZero(day_temp) + " 23:59:59";

                        // First month of the current quarter
                        int isThree = 0;
                        // E.g. month 8 maps to 7, giving a start of year-07-01 and an end of
                        // today.
                        if(month_temp >= 1 && month_temp <= 3) {
                            isThree = 1 ;
                        } else if(month_temp >= 4 && month_temp <= 6) {
                            isThree = 4 ;
                        } else if(month_temp >= 7 && month_temp <= 9) {
                            isThree = 7 ;
                        } else if(month_temp >= 10 && month_temp <= 12) {
                            isThree = 10;
                        }

                        String start_dt = year_temp + "-" + formatZero(isThree) + "-" + formatZero(1)  + " 00:00:00";
                        String dtname = "本季度";
                        loadBettwenTimesFragment(start_dt,end_dt,dtname);
                    } else if(R.id.query_thisyear==item.getItemId()) {
                        Calendar c = Calendar.getInstance(Locale.CHINA);
                        int year_temp = c.get(Calendar.YEAR);
                        int month_temp = c.get(Calendar.MONTH) + 1;
                        int day_temp = c.get(Calendar.DAY_OF_MONTH);
                        String end_dt = year_temp + "-" + formatZero(month_temp) + "-" + formatZero(day_temp) + " 23:59:59";

                        // The year range starts on January 1 of the current year and ends at the
                        // end of today.
                        String start_dt = year_temp + "-" + formatZero(1) + "-" + formatZero(1)  + " 00:00:00";
                        String dtname = "本年度";
                        loadBettwenTimesFragment(start_dt,end_dt,dtname);
                    } else if(R.id.query_thismydates==item.getItemId()) {
                        startChooseDtDlg() ;
                    }
                    // Returning true marks every popup click as handled, including ids not matched
                    // above.
                    return true;
                }
            });

            popupMenu.show();
        }

        // Also reached after the home and popup branches, so the superclass result is returned in
        // every case.
        return super.onOptionsItemSelected(item);
    }

    // Start ChooseDt Dlg
    private void startChooseDtDlg() {
        SelectDtUtil seldtUtil = new SelectDtUtil() ;
        seldtUtil.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
            @Override
            public void onSelectedReturn(String seldt_start, String seldt_end) {
                // The chosen start and end strings are passed through as given, labelled as a
                // custom range.
                loadBettwenTimesFragment(seldt_start,seldt_end,"自定义日期");
            }
        }) ;
        seldtUtil.PopUpDtTime(this);
    }

    /**
     * Tab page showing one worker's totals as label-value rows separated by thin divider lines;
     * the item is passed to the constructor and read in onCreateView.
     */
    public static class Fragment_1 extends Fragment{

        reportWorkerItem rwitem = null ;

        public Fragment_1() {
        }

        public Fragment_1(reportWorkerItem tt_item) {
            this.rwitem = tt_item ;
        }

        private View createtwiceitem(LayoutInflater inflater, ViewGroup container, String titlename,String valuename) {
            // Inflated with attachToRoot false so the caller adds the row itself to its own
            // vertical layout.
            View collect_child = inflater.inflate(R.layout.twice_value_aligen, container, false);
            TextView tv_titleTextView = (TextView)collect_child.findViewById(R.id.tv_twicename);
            tv_titleTextView.setText(titlename);
            TextView tv_valueTextView = (TextView)collect_child.findViewById(R.id.tv_twicevalue);
            tv_valueTextView.setText(valuename);

            return collect_child ;
        }

        private View getspaceview() {
            View spaceview = new View(getContext());
            spaceview.setBackgroundColor(Color.LTGRAY);
            // A full-width, one-pixel-high light grey line used as a divider between rows.
            ViewGroup.LayoutParams lllllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
            spaceview.setLayoutParams(lllllp);
            return spaceview ;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
            LinearLayout lllayout = new LinearLayout(getContext());
            lllayout.setOrientation(LinearLayout.VERTICAL);
            lllayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            if (null == rwitem) {
                return lllayout ;
            }

            lllayout.addView(createtwiceitem(inflater,container,"员工名称", PlatformFunc.getWorkerName(rwitem.worker)));
            lllayout.addView(getspaceview());
            lllayout.addView(createtwiceitem(inflater,container,"销售笔数",String.valueOf(rwitem.realbillcounts)));
            lllayout.addView(getspaceview());
            // Money values go through GlobalVar.getF2; the bill count is shown as a plain integer
            // and is negative if returns outnumber sales.
            lllayout.addView(createtwiceitem(inflater,container,"销售额(元)", GlobalVar.getF2(rwitem.realmoneys)));
            lllayout.addView(getspaceview());
            lllayout.addView(createtwiceitem(inflater,container,"销售毛利(元)", GlobalVar.getF2(rwitem.realmoneys-rwitem.costmoneys)));
            lllayout.addView(getspaceview());
            lllayout.addView(createtwiceitem(inflater,container,"折扣额(元)", GlobalVar.getF2(rwitem.zhekoumoneys)));
            lllayout.addView(getspaceview());
            lllayout.addView(createtwiceitem(inflater,container,"优惠额(元)", GlobalVar.getF2(rwitem.youhuimoneys)));
            lllayout.addView(getspaceview());
            return lllayout ;
        }
    }
}
