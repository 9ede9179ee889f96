/*
 * Drives the till and the screens it starts for payment, line edits, held carts and bill details
 * through Robolectric, each test on its own account. Open seeds two goods into the account's
 * store, syncs, sets the messaging server in GlobalVar and builds the till; next builds a child
 * screen from the intent its parent issued after checking its class, and back returns a finished
 * screen's result to its parent. Outcomes are read from the till's total line, the bill handed
 * back, stock before and after sync, the sa001 account, the sales report, and member data fetched
 * by posting to the member page.
 */
package com.dalradex.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.ChoosePayActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.hy.HuiyuanTongjiReports;
import com.dalradex.inventory.R;
import com.dalradex.manager.PosPayTypeActivity;
import com.dalradex.query.PublicQuery;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.PosBillItem;
import com.dalradex.wxpay.ScanPayActivity;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** The till on goods g1 (3.5, stock 10) and g2 (5, stock 10), each test on its own account. */
@RunWith(RobolectricTestRunner.class)
public class PosTest {

    /**
     * Built by open and used by every helper that reads or clicks the till.
     */
    PosForm till;

    void open(String phone) throws Exception {
        // This password is also the one that later voids a bill.
        LoggedIn.as(phone, "pw+55&02");
        // Goods go into the store before the sync, so the local lists hold them before the till
        // starts.
        Store.update(LoggedIn.server().store.account(phone), "insert into Goods (number, barcode, name, retailprice, stock,"
                + " cost_price) values ('g1', '6901', '可乐', 3.5, 10, 2), ('g2', '6902', '面包', 5, 10, 3)");
        LoggedIn.sync();
        // Set before the till is built.
        GlobalVar.jabberserver = new MultiJabberServer(RuntimeEnvironment.getApplication());
        till = Robolectric.buildActivity(PosForm.class, new Intent()).setup().get();
    }

    void add(String number) {
        till.findViewById(R.id.bt_selectgoods).performClick();
        // Answers the chooser request with result code 0x1001 and the goods number, the answer the
        // till takes to add a line.
        shadowOf(till).receiveResult(shadowOf(till).getNextStartedActivityForResult().intent, 0x1001,
                new Intent().putExtra("goodsnumber", number));
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent it = shadowOf(from).getNextStartedActivityForResult().intent;
        // Fails early if the parent started some other screen.
        assertEquals(type.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(type, it).setup().get();
    }

    PaymentActivity pay() {
        till.findViewById(R.id.bt_payment).performClick();
        return next(till, PaymentActivity.class);
    }

    /** Hands a finished screen's result to the screen that started it. */
    void back(Activity from, Activity to) {
        // The screen's own intent stands for the request that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Tenders `tendered` by cash (choice 0) or the pay method offered at `choice`. */
    void tender(PaymentActivity p, String tendered, int choice) {
        ((EditText) p.findViewById(R.id.et_realpaymoney)).setText(tendered);
        p.findViewById(R.id.bt_payment).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The pay button offers methods in a list dialog; the chosen item is ticked, then
        // confirmed.
        shadowOf(d).clickOnItem(choice);
        ok(d);
    }

    /** The paid bill as the payment screen hands it back to the till. */
    PosBillItem paid(PaymentActivity p) {
        LoggedIn.waitFor(p::isFinishing);
        // A finished payment must carry result code 8211 before its bill is read.
        assertEquals(8211, shadowOf(p).getResultCode());
        // The result is handed to the till first, so it clears the cart and shows the change
        // dialog.
        back(p, till);
        return (PosBillItem) shadowOf(p).getResultIntent().getSerializableExtra("billitem");
    }

    void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void input(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_data)).setText(text);
        ok(d);
    }

    String money() {
        return ((TextView) till.findViewById(R.id.tv_business_money)).getText().toString();
    }

    /** Stock as the till's answer left it, and as the stand-in's store has it. */
    void stocks(float g1, float g2) {
        for (int i = 0; i < 2; i++) {
            // Each pass checks, then syncs, so the second pass sees freshly synced values.
            assertEquals(g1, PlatformFunc.getGoodsItem("g1").stock, 0.001);
            assertEquals(g2, PlatformFunc.getGoodsItem("g2").stock, 0.001);
            LoggedIn.sync();
        }
    }

    List<PosBillItem> bills() {
        List<PosBillItem> list = new ArrayList<PosBillItem>();
        // A date range wide enough for any bill; the query returns false when it fails.
        assertTrue(PublicQuery.getPOSSaleTongjiReport("2000-01-01", "2999-12-31", list));
        return list;
    }

    String post(String data) {
        // The account's phone is appended to every request.
        return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-huiyuan-page.aspx",
                data + "&phone=" + GlobalVar.current_phone);
    }

    JSONObject member() throws Exception {
        return new JSONObject(post("code=query-huiyuan-alldata")).getJSONArray("huiyuans").getJSONObject(0);
    }

    /** A member with card C001 of a type with 90% and a point per 2 yuan, and 10 on the balance. */
    void goldMember() throws Exception {
        post("code=insert-hytype&name=Gold&rebate=90&score=2&info=");
        int type = new JSONObject(post("code=query-huiyuan-alldata")).getJSONArray("hytypes").getJSONObject(0).getInt("id");
        post("code=insert-huiyuan&name=Zhang&cardnumber=C001&hyphone=13700000001&sex=0&birthday=&info=&hytypeid=" + type);
        // A top-up of 10 with no bonus, paid into sa001, which is why sa001 later holds 10 with no
        // till takings.
        post("code=huiyuan-chongzhi-settleaccount&money=10&songmoney=0&settleaccountid=sa001&huiyuanid=" + member().getInt("id"));
    }

    /** Today's 消费合计 in the member statistics. */
    String spending() {
        TextView total = Robolectric.buildActivity(HuiyuanTongjiReports.class, new Intent()).setup().get()
                .findViewById(R.id.tv_hytr_paymentmoneysheji);
        // The statistics load after setup, so the total is awaited until filled.
        LoggedIn.waitFor(() -> total.getText().length() > 0);
        return total.getText().toString();
    }

    void chooseMember() {
        till.findViewById(R.id.bt_choosehuiyuan).performClick();
        // The member is chosen by card number.
        input("C001");
    }

    @Test
    public void sellTwoGoodsByCashWithAnEditedLineAndChange() throws Exception {
        open("13910010001");
        // Camera permission lets the scan button start the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add("g1");
        till.findViewById(R.id.bt_scanbarcode).performClick();
        next(till, CaptureActivity.class);
        // The broadcast delivers the scanner's result, g2's barcode.
        till.sendBroadcast(new Intent("com.dalradex.inventory.msg.scansuccessful").putExtra("result", "6902"));
        // 3.5 + 5 = 8.50.
        LoggedIn.waitFor(() -> money().equals("应收:8.50"));
        till.findViewById(R.id.ll_tablecontent).findViewWithTag("g1").performClick();
        PosItemConfigDlg line = next(till, PosItemConfigDlg.class);
        ((EditText) line.findViewById(R.id.et_count)).setText("2");
        ((EditText) line.findViewById(R.id.et_rebate)).setText("80");
        line.findViewById(R.id.bt_dialog_okay).performClick();
        back(line, till);
        assertEquals("应收:10.60", money());

        PaymentActivity p = pay();
        tender(p, "10", 0);
        // 10 is short of 10.60, so payment is refused and the screen stays open.
        assertEquals("实付金额不够!", ShadowToast.getTextOfLatestToast());
        tender(p, "20", 0);
        PosBillItem bill = paid(p);
        // Each line as number/count/price/rebate/cost price, lines joined by //.
        assertEquals("g1/2.0/3.5/80.0/2.0//g2/1.0/5.0/100.0/3.0", bill.goodslist);
        assertEquals("应付:10.60\n实付:20.00\n找零:9.40",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("应收:0.00", money());
        // 10 − 2 and 10 − 1.
        stocks(8, 9);
        // Cash takings go to account sa001.
        assertEquals(10.6f, PlatformFunc.getSettleAccountItem("sa001").money, 0.001);
        assertEquals(bill.billnumber, bills().get(0).billnumber);
    }

    @Test
    public void returnAtTheTill() throws Exception {
        open("13910010002");
        // The mode menu switches the till to returns.
        shadowOf(till).clickMenuItem(R.id.posmodel_item);
        assertEquals("POS收银[退货]", till.getTitle().toString());
        add("g1");
        add("g1");
        // Two at 3.5 shown as owed back.
        assertEquals("应退:7.00", money());
        PaymentActivity p = pay();
        assertEquals("结算[退货]", p.getTitle().toString());
        tender(p, "7", 0);
        assertEquals(-1, paid(p).model);
        // Returned goods raise stock: 10 + 2.
        stocks(12, 10);
        assertEquals(-7f, PlatformFunc.getSettleAccountItem("sa001").money, 0.001);
        assertEquals(-1, bills().get(0).model);
    }

    @Test
    public void payFromAMemberBalanceThatMustCoverIt() throws Exception {
        open("13910010003");
        goldMember();
        add("g2");
        add("g2");
        add("g2");
        chooseMember();
        // 3 × 5 = 15 at 90% gives 13.50.
        LoggedIn.waitFor(() -> money().equals("应收:13.50"));  // the type's 90%
        till.findViewById(R.id.bt_choosehuiyuan).performClick();
        input("");  // no member any more: the full price
        assertEquals("应收:15.00", money());
        chooseMember();
        LoggedIn.waitFor(() -> money().equals("应收:13.50"));
        PaymentActivity p = pay();
        p.findViewById(R.id.bt_payment_huiyuan).performClick();
        // The balance of 10 is short of 13.50.
        assertEquals("会员金额不足!", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.bt_kouchumoney).performClick();
        // Deducting 4 leaves 9.50 for the balance to pay.
        input("4");
        p.findViewById(R.id.bt_payment_huiyuan).performClick();
        assertEquals(2, paid(p).paytype);
        assertEquals("Zhang C001", bills().get(0).hymagic);
        // 10 − 9.50.
        assertEquals(0.5, member().getDouble("moneys"), 0.001);
        assertEquals(4, member().getInt("scores"));  // 9.5 at 2 a point
        stocks(10, 7);
        assertEquals(10f, PlatformFunc.getSettleAccountItem("sa001").money, 0.001);  // only the top-up
    }

    @Test
    public void holdACartAndTakeItBack() throws Exception {
        open("13910010004");
        // The held list is global, so it is emptied first for the empty-case toast.
        GlobalVar._guadanItems.clear();
        shadowOf(till).clickMenuItem(R.id.qudan_item);
        assertEquals("没有挂单", ShadowToast.getTextOfLatestToast());
        add("g1");
        shadowOf(till).clickMenuItem(R.id.guadan_item);
        // Holding the cart empties the till.
        assertEquals("应收:0.00", money());
        shadowOf(till).clickMenuItem(R.id.qudan_item);
        GuaDanForm held = next(till, GuaDanForm.class);
        ListView list = held.findViewById(android.R.id.list);
        LoggedIn.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking the held cart returns it to the till and removes it from the held list.
        back(held, till);
        assertEquals("应收:3.50", money());
        assertEquals(0, GlobalVar._guadanItems.size());
    }

    @Test
    public void viewAndVoidABillWithTheOwnersPassword() throws Exception {
        open("13910010005");
        goldMember();
        add("g1");
        chooseMember();
        // 3.5 at 90% = 3.15.
        LoggedIn.waitFor(() -> money().equals("应收:3.15"));
        PaymentActivity p = pay();
        LoggedIn.failOnce("put-pos-bill");  // the member is charged, the bill is lost: a retry charges no more
        p.findViewById(R.id.bt_payment_huiyuan).performClick();
        // The failure toast is awaited; the payment screen stays open for the retry.
        LoggedIn.waitFor(() -> "提交订单失败?".equals(ShadowToast.getTextOfLatestToast()));
        p.findViewById(R.id.bt_payment_huiyuan).performClick();
        paid(p);
        // Confirming the change dialog starts the bill detail screen.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        PosBillDetailForm detail = next(till, PosBillDetailForm.class);
        stocks(9, 10);
        // 10 − 3.15, charged once despite the retry.
        assertEquals(6.85, member().getDouble("moneys"), 0.001);
        // 3.15 at 2 yuan a point gives 1 point.
        assertEquals(1, member().getInt("scores"));
        assertEquals("3.15", spending());
        // A wrong password first, then the login password; only the second may void.
        for (String password : new String[] {"pw 55", "pw+55&02"}) {
            // Cleared so the wait sees only this attempt's toast.
            ShadowToast.reset();
            shadowOf(detail).clickMenuItem(R.id.pos_blackout_item);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.et_loginpass)).setText(password);
            ok(d);
            LoggedIn.waitFor(() -> "作废失败?".equals(ShadowToast.getTextOfLatestToast()) || detail.isFinishing());
            assertEquals(password.equals("pw+55&02"), detail.isFinishing());
        }
        back(detail, till);
        assertEquals("帐单已作废", ShadowToast.getTextOfLatestToast());
        // Voiding undoes the stock, balance, points, bill and member spending.
        stocks(10, 10);
        assertEquals(10, member().getDouble("moneys"), 0.001);
        assertEquals(0, member().getInt("scores"));
        assertEquals(10f, PlatformFunc.getSettleAccountItem("sa001").money, 0.001);
        assertEquals(0, bills().size());
        assertEquals("0.0", spending());
    }

    @Test
    public void setACustomPayMethodAndPayWithIt() throws Exception {
        open("13910010006");
        PosPayTypeActivity types = Robolectric.buildActivity(PosPayTypeActivity.class, new Intent()).setup().get();
        // The empty name is refused by a toast before the real one is saved.
        for (String alias : new String[] {"", "美团"}) {
            // Row 0 is clicked with no view.
            types.getListView().performItemClick(null, 0, 0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.et_alias)).setText(alias);
            ((CheckBox) d.findViewById(R.id.cb_state)).setChecked(true);
            ok(d);
        }
        assertEquals("请输入支付方式名称", ShadowToast.getTextOfLatestToast());
        LoggedIn.waitFor(() -> "扩展付款方式1：美团 [启用]".equals(types.getListView().getAdapter().getItem(0)));
        LoggedIn.sync();
        assertEquals("美团", GlobalVar._pospayItems.get(0).alias);
        assertEquals(1, GlobalVar._pospayItems.get(0).state);
        add("g2");
        PaymentActivity p = pay();
        // Choice 1 is the first extra pay method, here the one just enabled.
        tender(p, "5", 1);
        assertEquals(30, paid(p).paytype);
        // getPayName maps the bill's pay type back to the alias.
        assertEquals("美团", PlatformFunc.getPayName(bills().get(0).paytype));
        stocks(10, 9);
    }

    @Test
    public void scanPayIsNotPaidAndTheTillShowsIt() throws Exception {
        open("13910010007");
        add("g1");
        PaymentActivity p = pay();
        p.findViewById(R.id.bt_payment_scan).performClick();
        // The scan screen is started after an asynchronous step, so its request is awaited.
        LoggedIn.waitFor(() -> shadowOf(p).peekNextStartedActivityForResult() != null);
        ScanPayActivity scan = next(p, ScanPayActivity.class);
        assertEquals("jialian", scan.getIntent().getStringExtra("paytype"));
        // 3.50 is passed as 350, in hundredths.
        assertEquals("350", scan.getIntent().getStringExtra("paymoney"));
        ((EditText) scan.findViewById(R.id.et_paynumber)).setText("134567890123456789");
        // Entering the pay code makes the scan screen finish by itself.
        LoggedIn.waitFor(scan::isFinishing);
        back(scan, p);
        assertEquals("支付失败? 用户未支付", ShadowToast.getTextOfLatestToast());
        // The payment screen stays open with a failure toast, and no stock or bill changes.
        assertFalse(p.isFinishing());
        stocks(10, 10);
        assertEquals(0, bills().size());
    }

    @Test
    public void choosingAPayMethodHandsItBack() {
        ChoosePayActivity c = Robolectric.buildActivity(ChoosePayActivity.class, new Intent()).setup().get();
        c.findViewById(R.id.bt_pay_wx).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The WeChat button finishes at once with RESULT_OK and pay set to 2.
        assertEquals(2, shadowOf(c).getResultIntent().getIntExtra("pay", -1));
    }
}
