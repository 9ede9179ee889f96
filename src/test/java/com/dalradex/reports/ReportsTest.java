/*
 * Checks each report screen against bills entered through the sale, purchase and POS screens, so
 * every figure comes from the same paths users take. open seeds a logged-in account with fixed
 * goods, two workers, two customers, two suppliers and one extra pay method, then syncs. bill,
 * till, saleBills and posBills enter the bills, and report opens a screen and waits until its
 * query dialog has closed. The helpers at the end turn screens into plain strings: texts for any
 * view tree, segment for the tables, figures for the six status values, and line, pie, bars and
 * tabs for the charts and tab pages. Each test opens its own account number.
 */
package com.dalradex.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalradex.LoggedIn;
import com.dalradex.business.BuyBack;
import com.dalradex.business.BuyForm;
import com.dalradex.business.InputMoneyDlg;
import com.dalradex.business.SaleBack;
import com.dalradex.business.SaleBillsForm;
import com.dalradex.business.SaleForm;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.mpcharts.BuyTongjiForm;
import com.dalradex.mpcharts.JinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.JinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.JinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.POSSaleTongjiForm;
import com.dalradex.mpcharts.POSWorkerShouyinForm;
import com.dalradex.mpcharts.POSWorkerYejiForm;
import com.dalradex.mpcharts.ProfitForm;
import com.dalradex.mpcharts.SaleTongjiForm;
import com.dalradex.mpcharts.SliderTabActivity;
import com.dalradex.mpcharts.WorkerYejiForm;
import com.dalradex.pos.PaymentActivity;
import com.dalradex.pos.PosBillDetailForm;
import com.dalradex.pos.PosForm;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.SaleBillItem;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.Store;

/**
 * Each report started as the main screen starts it, over today's bills entered through the sale,
 * purchase and POS screens. Goods g1 (price 3.5, cost 2) and g2 (5, cost 3), bought at their cost;
 * workers 小王 and 小李 (who also take turns at the till), customers 张三 and 李四, suppliers 甲厂 and 乙厂.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The two worker phones that open inserts. till logs each in as cashier through
     * GlobalVar._staff_phone.
     */
    static final String WANG = "13700000001", LI = "13700000002";
    /**
     * Uses the same yyyy-MM-dd form the date segments show, so their rows match on whatever day
     * the test runs.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    static void open(String phone) throws Exception {
        LoggedIn.as(phone, "pw");
        // The account's SQL connection lets the test seed rows directly instead of entering them
        // through screens.
        Connection c = LoggedIn.server().store.account(phone);
        // Each good's buying price equals its cost price, so purchase bills entered later move
        // money at cost.
        Store.update(c, "insert into Goods (number, barcode, name, retailprice, stock, cost_price, buying_price)"
                + " values ('g1', '6901', '可乐', 3.5, 10, 2, 2), ('g2', '6902', '面包', 5, 10, 3, 3)");
        Store.update(c, "delete from Workers"); // the shop's workers are these two alone
        Store.update(c, "insert into Workers (phone, name) values (?, '小王'), (?, '小李')", WANG, LI);
        Store.update(c, "insert into Customers (number, name) values ('c1', '张三'), ('c2', '李四')");
        Store.update(c, "insert into Suppliers (number, name) values ('s1', '甲厂'), ('s2', '乙厂')");
        // Pay type 30 gets an alias and state 1 so it appears as till's choice 1 next to cash.
        Store.update(c, "update PosPayTypes set alias='美团', state=1 where id=30");
        // Brings the seeded rows into the app before any screen reads them.
        LoggedIn.sync();
        // A new server per test supplies the print queue that bill printing and the profit print
        // go to; printQueue reads that queue.
        GlobalVar.jabberserver = new MultiJabberServer(RuntimeEnvironment.getApplication());
    }

    /**
     * One bill in a sale or purchase screen: partner and worker by their place in the lists, paid in
     * full, then printed; its number.
     */
    static String bill(Class<? extends Activity> form, int partner, int worker, String... goods) {
        Activity f = Robolectric.buildActivity(form, new Intent()).setup().get();
        for (String g : goods) {
            f.findViewById(R.id.bt_selectgoods).performClick();
            // Each goods pick is answered as the chooser would answer it, with result code 0x1001
            // and the goods number, so no chooser screen runs.
            shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivityForResult().intent, 0x1001, new Intent().putExtra("goodsnumber", g));
        }
        ((Spinner) f.findViewById(R.id.sp_salecustomer)).setSelection(partner);
        ((Spinner) f.findViewById(R.id.sp_workerman)).setSelection(worker);
        // Saving opens the money dialog for a result. Its OK button accepts the amount the dialog
        // proposes.
        shadowOf(f).clickMenuItem(R.id.business_save_item);
        Intent ask = shadowOf(f).getNextStartedActivityForResult().intent;
        InputMoneyDlg money = Robolectric.buildActivity(InputMoneyDlg.class, ask).setup().get();
        money.findViewById(R.id.bt_dialog_okay).performClick();
        shadowOf(f).receiveResult(ask, shadowOf(money).getResultCode(), shadowOf(money).getResultIntent());
        // The print prompt appears only after saving has finished, so the wait checks the latest
        // dialog's title instead of assuming it is already showing.
        LoggedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "打印单据?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // Answers yes, so each bill is also queued for printing.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // A BuyForm returns the saved bill under buybillitem and every other form under
        // salebillitem. The number is read from whichever type comes back.
        Object item = shadowOf(f).getResultIntent().getExtras().get(!(f instanceof BuyForm) ? "salebillitem" : "buybillitem");
        return item instanceof SaleBillItem ? ((SaleBillItem) item).number : ((BuyBillItem) item).number;
    }

    /**
     * 小王 sells 张三 g1 x2 + g2 (12, cost 7), 小李 sells 李四 g2 x2 (10, cost 6), 小王 takes one g1 back
     * from 张三 (3.5, cost 2). Net: 1 bill, 18.5, cost 11, margin 7.5.
     */
    static void saleBills() {
        // The return reuses partner 0 and worker 0, so customer c1 and WANG net 1 − 1 = 0 bills
        // and 12 − 3.5 = 8.5 in the reports.
        bill(SaleForm.class, 0, 0, "g1", "g1", "g2");
        bill(SaleForm.class, 1, 1, "g2", "g2");
        bill(SaleBack.class, 0, 0, "g1");
    }

    /** One bill at the till: `cashier` logged in, seller picked (0 none, 1 小王, 2 小李), paid by choice 0 cash or 1 美团. */
    static PosBillItem till(String cashier, int seller, boolean back, int choice, String... goods) {
        // Set before the till opens, so the bill records this worker as its cashier.
        GlobalVar._staff_phone = cashier;
        PosForm pos = Robolectric.buildActivity(PosForm.class, new Intent()).setup().get();
        if (back) {
            // Switches the till to returns before any goods are added.
            shadowOf(pos).clickMenuItem(R.id.posmodel_item);
        }
        for (String g : goods) {
            pos.findViewById(R.id.bt_selectgoods).performClick();
            shadowOf(pos).receiveResult(shadowOf(pos).getNextStartedActivityForResult().intent, 0x1001, new Intent().putExtra("goodsnumber", g));
        }
        ((Spinner) pos.findViewById(R.id.sp_workerman)).setSelection(seller);
        pos.findViewById(R.id.bt_payment).performClick();
        PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, shadowOf(pos).getNextStartedActivityForResult().intent).setup().get();
        // The payment button opens a list dialog. clickOnItem picks the pay method and ok confirms
        // it.
        p.findViewById(R.id.bt_payment).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(choice);
        ok(d);
        // The payment screen finishes once the bill is saved, and the bill comes back in its
        // result.
        LoggedIn.waitFor(p::isFinishing);
        return (PosBillItem) shadowOf(p).getResultIntent().getSerializableExtra("billitem");
    }

    /**
     * Cashier 小李 sells g1 x2 for 小王 (cash 7, cost 4); cashier 小王 sells g2 for 小李 (美团 5, cost 3);
     * 小李 takes one g1 back for 小王 (cash 3.5, cost 2). Net: 1 bill, 8.5, cost 5, margin 3.5.
     */
    static void posBills() {
        // As seller, WANG nets 7 − 3.5 = 3.5 over 0 bills and LI gets 5 over 1 bill. As cashier,
        // LI nets 3.5 in cash and WANG takes 5 by the aliased method.
        till(LI, 1, false, 0, "g1", "g1");
        till(WANG, 2, false, 1, "g2");
        till(LI, 1, true, 0, "g1");
    }

    static <T extends Activity> T report(Class<T> type) {
        T a = Robolectric.buildActivity(type, new Intent()).setup().get();
        // The wait reads getLatestDialog directly, so the report must already have shown a dialog
        // by the time setup returns.
        LoggedIn.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());  // the query's progress dialog
        return a;
    }

    @Test
    public void salesByGoodsCustomerAndDate() throws Exception {
        open("13960010001");
        saleBills();
        SaleTongjiForm a = report(SaleTongjiForm.class);
        // Header: 2 sales worth 22 less 1 return of 3.5 gives 1 net bill and 18.50. In the goods
        // table g1 nets 2 − 1 = 1 piece, 3.5 money and margin 3.5 − 2 = 1.5 (42.86%). The total
        // average is 18.5 / 4 = 4.625, shown as 4.62, and the total rate is 7.5 / 18.5 = 40.54%.
        assertEquals("实销单数： 1 实销金额： ￥18.50 销售单数： 2 销售金额： ￥22.00 销售退货单数： 1 销售退货金额： ￥3.50",
                texts(a.findViewById(R.id.ll_tongjiinfo)));
        // count, money, average price, margin, margin rate
        assertEquals("[1|g1|6901|可乐|||1.0|3.5|3.5|1.5|42.86, 2|g2|6902|面包|||3.0|15.0|5|6|40, 合计||||||4.0|18.5|4.62|7.5|40.54]",
                segment(a, 0));
        // bills, money, margin, rounding, discount
        assertEquals("[1|c1|张三|0|8.5|3.5|0.0|0.0, 2|c2|李四|1|10.0|4|0.0|0.0, 合计|||1|18.5|7.5|0.0|0.0]", segment(a, 1));
        // The single date row holds all of today's net figures; the total's count is shown as the
        // floating 1.0.
        assertEquals("[1|" + TODAY + "|1|18.5|7.5, 合计||1.0|18.5|7.5]", segment(a, 2));
    }

    @Test
    public void purchasesByGoodsSupplierAndDate() throws Exception {
        open("13960010002");
        bill(BuyForm.class, 0, 0, "g1", "g1", "g1");   // 甲厂 6
        bill(BuyForm.class, 1, 1, "g2", "g2");         // 乙厂 6
        bill(BuyBack.class, 0, 0, "g1");               // back to 甲厂 2
        BuyTongjiForm a = report(BuyTongjiForm.class);
        // Net purchases are 6 + 6 − 2 = 10 over 2 − 1 = 1 bill. g1 nets 3 − 1 = 2 pieces at 4.0,
        // and s1 shows 0 bills because its return cancels its purchase.
        assertEquals("实进单数： 1 实进金额： ￥10.00 进货单数： 2 进货金额： ￥12.00 进货退货单数： 1 进货退货金额： ￥2.00",
                texts(a.findViewById(R.id.ll_tongjiinfo)));
        assertEquals("[1|g1|6901|可乐|||2.0|4.0|2, 2|g2|6902|面包|||2.0|6.0|3, 合计||||||4.0|10.0|2.5]", segment(a, 0));
        assertEquals("[1|s1|甲厂|0|4.0|0.0, 2|s2|乙厂|1|6.0|0.0, 合计|||1|10.0|0.0]", segment(a, 1));
        assertEquals("[1|" + TODAY + "|1|10.0, 合计||1.0|10.0]", segment(a, 2));
    }

    /** Today's sales, margin and bills, then the period's averages (over 7 days, the month's days, 12 months) and the margin rate. */
    @Test
    public void businessStatusByDayMonthYear() throws Exception {
        open("13960010003");
        saleBills();
        // The month screen averages over this month's length, so its expected values are worked
        // out with getF2 instead of written out.
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day averages over 7 days: 18.5 / 7 = 2.64 and 7.5 / 7 = 1.07. Year averages over 12
        // months: 18.5 / 12 = 1.54 and 7.5 / 12 = 0.625, shown as 0.62. The bill count shows as 1
        // on the day screen and as 1.0 on the others.
        String[] expected = {"18.50元 7.50元 1 2.64元 1.07元 40.54%",
                "18.50元 7.50元 1.0 " + GlobalVar.getF2(18.5f / days) + "元 " + GlobalVar.getF2(7.5f / days) + "元 40.54%",
                "18.50元 7.50元 1.0 1.54元 0.62元 40.54%"};
        List<Class<? extends Activity>> screens = Arrays.asList(JinYinZhuangKuangFormDay.class, JinYinZhuangKuangFormMonth.class, JinYinZhuangKuangFormYear.class);
        for (int i = 0; i < 3; i++) {
            Activity a = report(screens.get(i));
            assertEquals(expected[i], figures(a));
            // Any number of zero points may come before and after the single non-zero point, so
            // the match holds wherever today falls in the period.
            assertTrue(line(a.findViewById(R.id.line_chart)).matches("销售额:(0.0,)*18.5,(0.0,)*销售毛利:(0.0,)*7.5,(0.0,)*"));
            // The pie splits net sales by customer: c1 12 − 3.5 = 8.5, c2 10.
            assertEquals("张三 8.5, 李四 10.0", pie(a.findViewById(R.id.profit_chart)));
        }
    }

    @Test
    public void staffPerformance() throws Exception {
        open("13960010004");
        saleBills();
        WorkerYejiForm a = report(WorkerYejiForm.class);
        // WANG nets 0 bills and 8.5 with margin 5 − 1.5 = 3.5, and the 3.5 return is shown on his
        // page. LI has 1 bill, 10 and margin 4.
        assertEquals("[员工名称 小王 销售笔数 0 销售额(元) 8.50 销售毛利(元) 3.50 退货额(元) 3.50 折扣额(元) 0.00 优惠额(元) 0.00,"
                + " 员工名称 小李 销售笔数 1 销售额(元) 10.00 销售毛利(元) 4.00 退货额(元) 0.00 折扣额(元) 0.00 优惠额(元) 0.00]", tabs(a));
        // One stacked bar per worker, holding sales and margin.
        assertEquals("[小王, 小李] [8.5, 3.5],[10.0, 4.0], [销售额, 毛利]", bars(a));
        // recreate rebuilds the tab host as a configuration change would, and tabs then reads its
        // pages again.
        FragmentActivity rotated = Robolectric.buildActivity(SliderTabActivity.class, new Intent()).setup().recreate().get();
        assertTrue(tabs(rotated).contains("这是Fragment-11"));
    }

    @Test
    public void posSalesByGoodsAndDate() throws Exception {
        open("13960010005");
        posBills();
        // g1 sells 2 for 7.0, takes 1 back for 3.5 and nets 1 for 3.5 with margin 1.5 (42.86%).
        // Totals are 2 pieces for 8.5, average 8.5 / 2 = 4.25 and rate 3.5 / 8.5 = 41.18%.
        POSSaleTongjiForm a = report(POSSaleTongjiForm.class);
        // sold, taken back, net count and money, average, margin, margin rate, rebate
        assertEquals("[1|g1|6901|可乐|||2.0|7.0|1.0|3.5|1.0|3.5|3.5|1.5|42.86|100, 2|g2|6902|面包|||1.0|5.0|0.0|0.0|1.0|5.0|5|2|40|100,"
                + " 合计||||||3.0|12.0|1.0|3.5|2.0|8.5|4.25|3.5|41.18|100]", segment(a, 0));
        // Today's row: 2 sales for 12.0 and 1 return for 3.5 give 1 net bill for 8.5 with margin
        // 3.5.
        assertEquals("[1|" + TODAY + "|2|12.0|1|3.5|1|8.5|8.5|3.5|41.18, 合计||2|12.0|1|3.5|1|8.5|8.5|3.5|41.18]", segment(a, 1));
    }

    @Test
    public void posBusinessStatusByDayMonthYear() throws Exception {
        open("13960010006");
        posBills();
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day: 8.5 / 7 = 1.21 and 3.5 / 7 = 0.50. Year: 8.5 / 12 = 0.71 and 3.5 / 12 = 0.29. The
        // rate is 3.5 / 8.5 = 41.18%.
        String[] expected = {"8.50元 3.50元 1 1.21元 0.50元 41.18%",
                "8.50元 3.50元 1.0 " + GlobalVar.getF2(8.5f / days) + "元 " + GlobalVar.getF2(3.5f / days) + "元 41.18%",
                "8.50元 3.50元 1.0 0.71元 0.29元 41.18%"};
        List<Class<? extends Activity>> screens = Arrays.asList(POSJinYinZhuangKuangFormDay.class, POSJinYinZhuangKuangFormMonth.class, POSJinYinZhuangKuangFormYear.class);
        for (int i = 0; i < 3; i++) {
            Activity a = report(screens.get(i));
            assertEquals(expected[i], figures(a));
            assertTrue(line(a.findViewById(R.id.line_chart)).matches("销售额:(0.0,)*8.5,(0.0,)*销售毛利:(0.0,)*3.5,(0.0,)*"));
        }
    }

    @Test
    public void posStaffPerformance() throws Exception {
        open("13960010007");
        posBills();
        POSWorkerYejiForm a = report(POSWorkerYejiForm.class);
        // WANG, as seller of the 7 sale and the 3.5 return, nets 0 bills, 3.5 and margin 1.5. LI
        // has 5 and margin 2. This page has no returns figure.
        assertEquals("[员工名称 小王 销售笔数 0 销售额(元) 3.50 销售毛利(元) 1.50 折扣额(元) 0.00 优惠额(元) 0.00,"
                + " 员工名称 小李 销售笔数 1 销售额(元) 5.00 销售毛利(元) 2.00 折扣额(元) 0.00 优惠额(元) 0.00]", tabs(a));
        assertEquals("[小王, 小李] [3.5, 1.5],[5.0, 2.0], [销售额, 毛利]", bars(a));
    }

    @Test
    public void posCashiersByPayMethod() throws Exception {
        open("13960010008");
        posBills();
        POSWorkerShouyinForm a = report(POSWorkerShouyinForm.class);
        assertEquals("[收银员 小李 收银笔数 0 收银金额(元) 3.50 优惠额(元) 0.00 现金支付(元) 3.50,"
                + " 收银员 小王 收银笔数 1 收银金额(元) 5.00 优惠额(元) 0.00 美团(元) 5.00]", tabs(a));
        // Each bar stacks one value per pay method, so each cashier shows 0.0 for the method they
        // never took.
        assertEquals("[小李, 小王] [3.5, 0.0],[0.0, 5.0], [现金支付, 美团]", bars(a));
    }

    @Test
    public void profitOfSalesAndPosIsPrinted() throws Exception {
        open("13960010009");
        saleBills();
        posBills();
        ProfitForm a = report(ProfitForm.class);
        String today = texts(a.findViewById(R.id.ll_tongjiinfo));
        // The totals add both channels: 18.5 + 8.5 = 27 and 7.5 + 3.5 = 11, so the rate is 11 / 27
        // = 40.74%.
        assertEquals("销售单数 1 销售额(元) 18.50 销售成本(元) 11.00 销售毛利(元) 7.50 POS单数 1 POS销售额(元) 8.50 POS成本(元) 5.00"
                + " POS毛利(元) 3.50 合计销售额(元) 27.00 合计毛利(元) 11.00 毛利率(%) 40.74", today);
        shadowOf(a).clickMenuItem(R.id.choosereports_item);
        PopupMenu ranges = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the date range item, which opens the range
        // dialog.
        shadowOf(ranges).getOnMenuItemClickListener().onMenuItemClick(ranges.getMenu().findItem(R.id.query_thismydates));
        ok(ShadowAlertDialog.getLatestAlertDialog());  // from today to today, no time picked: the whole day
        LoggedIn.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        // Querying the whole of today again must give the same figures that were loaded on open.
        assertEquals(today, texts(a.findViewById(R.id.ll_tongjiinfo)));
        shadowOf(a).clickMenuItem(R.id.justprint_item);
        assertEquals("利润统计打印任务已提交!", ShadowToast.getTextOfLatestToast());
        // The bills printed earlier may still sit ahead in the queue, so only the last entry is
        // checked.
        List<?> queue = printQueue();
        assertEquals("PrintFuncProfit", queue.get(queue.size() - 1).getClass().getSimpleName());
    }

    /** A return counts against its day, worker and goods; a voided bill, sale or POS, drops out of every figure. */
    @Test
    public void returnsSubtractAndVoidedBillsDropOut() throws Exception {
        open("13960010010");
        String sale = bill(SaleForm.class, 0, 0, "g1", "g1", "g2");   // 12, cost 7
        bill(SaleBack.class, 0, 0, "g1");                             // 3.5, cost 2
        PosBillItem pos = till(LI, 1, false, 0, "g1", "g1");          // 7, cost 4
        till(LI, 1, true, 0, "g1");                                   // 3.5, cost 2
        ProfitForm a = report(ProfitForm.class);
        // Before the voids: sales 12 − 3.5 = 8.5 over 0 net bills, POS 7 − 3.5 = 3.5. Totals are
        // 12 and margin 5, so the rate is 5 / 12 = 41.67%.
        assertEquals("销售单数 0 销售额(元) 8.50 销售成本(元) 5.00 销售毛利(元) 3.50 POS单数 0 POS销售额(元) 3.50 POS成本(元) 2.00"
                + " POS毛利(元) 1.50 合计销售额(元) 12.00 合计毛利(元) 5.00 毛利率(%) 41.67", texts(a.findViewById(R.id.ll_tongjiinfo)));

        SaleBillsForm list = Robolectric.buildActivity(SaleBillsForm.class, new Intent()).setup().get();
        // The list fills after setup returns. Rows are tagged with their bill number, so the wait
        // looks for the saved bill's tag.
        LoggedIn.waitFor(() -> list.findViewById(R.id.ll_tablecontent).findViewWithTag(sale) != null);
        list.findViewById(R.id.ll_tablecontent).findViewWithTag(sale).performClick();
        // Item 1 of the row's action list, once confirmed, voids the sale, as the last figures
        // show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        PosBillDetailForm detail = Robolectric.buildActivity(PosBillDetailForm.class, new Intent().putExtra("billitem", pos)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.pos_blackout_item);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_loginpass)).setText("pw");
        ok(d);
        LoggedIn.waitFor(detail::isFinishing);

        shadowOf(a).clickMenuItem(R.id.choosereports_item);
        PopupMenu ranges = ShadowPopupMenu.getLatestPopupMenu();
        // Querying today again reloads every figure after both voids.
        shadowOf(ranges).getOnMenuItemClickListener().onMenuItemClick(ranges.getMenu().findItem(R.id.query_today));
        LoggedIn.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        // Only the returns remain: each channel shows −1 bill, −3.50 sales and −2.00 cost. The
        // total is −7 with margin −3, and the rate −3 / −7 = 42.86% comes out positive.
        assertEquals("销售单数 -1 销售额(元) -3.50 销售成本(元) -2.00 销售毛利(元) -1.50 POS单数 -1 POS销售额(元) -3.50 POS成本(元) -2.00"
                + " POS毛利(元) -1.50 合计销售额(元) -7.00 合计毛利(元) -3.00 毛利率(%) 42.86", texts(a.findViewById(R.id.ll_tongjiinfo)));
    }

    // ---- driving and reading the screens

    static void ok(AlertDialog d) {
        // Idling the main looper after the click runs the work the click posted before the caller
        // reads the screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static List<Object> printQueue() throws Exception {
        // printList is private, so it is read by reflection. The field's value is the queue's own
        // list object.
        Field f = LocalPrintQunueBt.class.getDeclaredField("printList");
        f.setAccessible(true);
        return (List<Object>) f.get(GlobalVar.jabberserver.getLocalQunueBT());
    }

    /** A view's texts in order, blank ones left out. */
    static String texts(View v) {
        // A TextView ends the recursion, and that also covers buttons and edit texts. A view that
        // is neither a text view nor a group gives an empty string, which the caller drops.
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        List<String> out = new ArrayList<String>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) out.add(t);
        }
        return String.join(" ", out);
    }

    /** Picks a segment of a 统计 screen; the table's rows below its header, cells joined by "|". */
    static String segment(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.segmentControlView)).getChildAt(index).performClick();
        // The rows are read from whatever table the clicked segment has filled.
        ViewGroup t = a.findViewById(R.id.ll_tablecontent);
        List<String> rows = new ArrayList<String>();
        // Starting at 2 skips the header row and the divider after it.
        for (int i = 2; i < t.getChildCount(); i += 2) {  // rows and their divider lines alternate
            ViewGroup row = (ViewGroup) t.getChildAt(i);
            List<String> cells = new ArrayList<String>();
            // Cells are separated by divider views too, so only every other child is a cell.
            for (int j = 0; j < row.getChildCount(); j += 2) {
                cells.add(((TextView) row.getChildAt(j)).getText().toString());
            }
            rows.add(String.join("|", cells));
        }
        // List.toString wraps the rows in brackets and joins them with ", ", the form the expected
        // strings use.
        return rows.toString();
    }

    static String figures(Activity a) {
        // The six values are read in id order, 1 to 6, and joined with spaces into the single
        // string the status tests compare.
        int[] ids = {R.id.tv_jyzkvalue1, R.id.tv_jyzkvalue2, R.id.tv_jyzkvalue3, R.id.tv_jyzkvalue4, R.id.tv_jyzkvalue5, R.id.tv_jyzkvalue6};
        List<String> out = new ArrayList<String>();
        for (int id : ids) out.add(((TextView) a.findViewById(id)).getText().toString());
        return String.join(" ", out);
    }

    /** Each line's label and y values. */
    static String line(Chart<?> chart) {
        StringBuilder sb = new StringBuilder();
        // Data sets are iterated as Object and cast, so any chart type works. Each set prints as
        // its label, a colon, then each y value followed by a comma.
        for (Object o : chart.getData().getDataSets()) {
            IDataSet<?> set = (IDataSet<?>) o;
            sb.append(set.getLabel()).append(':');
            for (Entry e : set.getValues()) sb.append(e.getY()).append(',');
        }
        return sb.toString();
    }

    static String pie(PieChart chart) {
        List<String> out = new ArrayList<String>();
        // Only the chart's single data set is read, each slice as its label, a space and its
        // value.
        for (PieEntry e : ((PieData) chart.getData()).getDataSet().getValues()) out.add(e.getLabel() + " " + e.getValue());
        return String.join(", ", out);
    }

    /** The bars' labels, their stacked values and the stacks' names. */
    static String bars(Activity a) {
        BarChart chart = a.findViewById(R.id.bar_chart);
        // Only the first data set is read, and each of its entries is one stacked bar.
        BarDataSet set = chart.getData().getDataSetByIndex(0);
        List<String> labels = new ArrayList<String>(), stacks = new ArrayList<String>();
        for (BarEntry e : set.getValues()) {
            // Labels go through the x axis formatter, so they match the text shown under each bar
            // rather than the raw x value.
            labels.add(chart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), chart.getXAxis()));
            stacks.add(Arrays.toString(e.getYVals()));
        }
        // The result is the label list, then each bar's stack values joined by commas, then the
        // stack labels.
        return labels + " " + String.join(",", stacks) + ", " + Arrays.toString(set.getStackLabels());
    }

    /** Each tab's page, as the user sees it going through the tabs. */
    static String tabs(FragmentActivity a) {
        RadioGroup rg = a.findViewById(R.id.rgChannel);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rg.getChildCount(); i++) {
            // Clicking each radio button and idling the looper lets the pager move to that page
            // before it is read.
            rg.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The page is found by the tag FragmentPagerAdapter gives it, "android:switcher:" +
            // pager id + ":" + position, in the child manager of the slider fragment.
            out.add(texts(a.getSupportFragmentManager().findFragmentById(R.id.fragslidertab).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpNewsList + ":" + i).getView()));
        }
        return out.toString();
    }
}
