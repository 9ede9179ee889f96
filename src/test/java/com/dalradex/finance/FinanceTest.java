/*
 * Drives the finance screens under Robolectric against one account's store per test. Each test
 * logs in a fresh phone number and seeds customers and suppliers through the same request helper
 * the forms use. It then works menus, dialogs and forms as a user would and checks both the
 * rendered rows and the stored balances. A child screen is opened from the parent's recorded
 * intent by next, and returnTo hands its result back once it finishes, so next must come before
 * returnTo for each child. Steps wait through answer or LoggedIn.waitFor because saves and loads
 * report back later through dialogs and toasts.
 */
package com.dalradex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.ReceviableBillItem;
import com.dalradex.updownload.UploadFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import standin.Store;

/**
 * Each test logs in with its own phone number, so the accounts, bill numbers and balances it
 * checks start from the seeded state alone.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

    /**
     * The seeded account's database connection, set by shop; money and the direct inserts use it,
     * so shop must run first in every test.
     */
    private Connection store;

    /** Posts one request as the app's forms do (UploadFiles), for the logged-in account. */
    private static String post(String code, String... fields) throws Exception {
        // Every request carries the operation code and the logged-in phone; each field is split at
        // its first '=' into key and value, so a value may itself contain '=' and goodslist= sends
        // an empty value.
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", code);
        data.put("phone", GlobalVar.current_phone);
        for (String f : fields) {
            data.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
        }
        // The reply comes back as text; callers use it as the new record's number (a bill or
        // project) or compare it with success.
        return UploadFiles.post("http://203.0.113.10:8050/tablet-recepay-page.aspx", data, null);
    }

    /**
     * A logged-in shop whose one worker is its owner, as a new account has it (no worker added: the forms
     * still save), two customers (c0001, c0002) and two suppliers (s0001, s0002) that owe money.
     */
    private void shop(String phone) throws Exception {
        // Logging in first sets GlobalVar.current_phone, which post sends with every request.
        LoggedIn.as(phone, "pw");
        store = LoggedIn.server().store.account(phone);
        // The debts drive the later checks: customers owe 100 and 50 (total 150), suppliers are
        // owed 80 and 30 (total 110); the tests address them as c0001, c0002, s0001 and s0002 in
        // this order.
        String[][] partners = {{"customer", "张三", "100"}, {"customer", "李四", "50"}, {"supplier", "甲厂", "80"},
            {"supplier", "乙厂", "30"}};
        for (String[] p : partners) {
            post("insert-" + p[0], "name=" + p[1], "debt=" + p[2], "state=1");
        }
        // Sync after the direct posts so the app's cached lists hold the new partners before any
        // screen opens.
        LoggedIn.sync();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its loads are already
        // under way when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen the activity asked for with its intent; returns the request. */
    private static <T extends Activity> T next(Activity from, Class<T> screen, IntentForResult[] request) {
        // Getting the request also removes it from the recorded queue; the one-slot array lets the
        // caller keep it for returnTo.
        request[0] = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the parent started a different screen than expected.
        assertEquals(screen.getName(), request[0].intent.getComponent().getClassName());
        return start(screen, request[0].intent);
    }

    private static void returnTo(Activity from, IntentForResult request, Activity done) {
        // The form finishes only after its save request comes back, and only then are its result
        // code and intent final.
        LoggedIn.waitFor(done::isFinishing);
        // Feeds the finished screen's result code and intent back to the parent against its
        // original request.
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The dialog shown once the progress dialog is gone. */
    private static AlertDialog answer() {
        // A ProgressDialog is itself an AlertDialog, so the latest alert dialog stays the progress
        // one until the request ends and the answering dialog appears.
        LoggedIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Without idling, the listener the click posts to the main looper would not yet have run
        // when the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }

    private double money(String sql, String number) throws Exception {
        // The query must alias its single value as v, and the number fills its one placeholder.
        return ((Number) Store.first(store, sql, number).get("v")).doubleValue();
    }

    /** Fills a receipt or payment form, saves it and declines the print; the form is finished. */
    private static void settle(Activity form, int debtText, String debt, String paid, String youhui) {
        // Waiting for the debt prompt to show the expected text ensures the partner and its debt
        // have loaded before anything is typed.
        LoggedIn.waitFor(() -> text(form.findViewById(debtText)).contains(debt));
        type(form, R.id.edit_money, paid);
        // The discount also lowers the debt: with 100 owed, 60 paid and 10 off, 30 is still owed,
        // while the cash account gains only the 60.
        type(form, R.id.edit_youhui, youhui);
        // A successful save asks whether to print the bill; declining it is what leaves the form
        // finishing.
        shadowOf(form).clickMenuItem(R.id.done_item);
        AlertDialog print = answer();
        assertEquals("打印单据?", shadowOf(print).getTitle().toString());
        press(print, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void settleAccountsAddEditAndDeleteButNeverTheCash() throws Exception {
        shop("13508000011");
        SettleAccountsForm a = start(SettleAccountsForm.class, new Intent());
        SettleAccountsForm.SettleAccountFragment list = (SettleAccountsForm.SettleAccountFragment)
                a.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
        // A new account has a single settle account, cash, so the list is ready once it shows one
        // row.
        LoggedIn.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        IntentForResult[] request = new IntentForResult[1];
        // Names and opening balances; the empty name is refused, and the other three become sa002,
        // sa003 and sa004 in that order.
        String[][] accounts = {{"", "1"}, {"银行卡", "500"}, {"微信", "20.5"}, {"会员卡", "0"}};
        for (String[] account : accounts) {
            shadowOf(a).clickMenuItem(R.id.addtion_item);
            AUSettleAccountActivity add = next(a, AUSettleAccountActivity.class, request);
            type(add, R.id.edit_gname, account[0]);
            type(add, R.id.edit_gbanlace, account[1]);
            ((android.widget.CheckBox) add.findViewById(R.id.cb_gstate)).setChecked(true);
            shadowOf(add).clickMenuItem(R.id.done_item);
            // The refused form stays open, so it is finished by hand and nothing goes back to the
            // list.
            if (account[0].isEmpty()) {
                assertEquals("账户名称无效", ShadowToast.getTextOfLatestToast());
                add.finish();
                continue;
            }
            returnTo(a, request[0], add);
        }
        ListAdapter rows = list.getListAdapter();
        assertEquals(4, rows.getCount());
        // Rows are cash, sa002, sa003 and sa004; row 2 shows the 20.5 balance as typed.
        assertEquals("20.5", text(((View) rows.getItem(2)).findViewById(R.id.tv_content2)));

        ListView lv = list.getListView();
        // A row tap opens a menu whose entry 0 edits and entry 1 deletes.
        lv.performItemClick((View) rows.getItem(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AUSettleAccountActivity edit = next(a, AUSettleAccountActivity.class, request);
        // The edit form shows the stored balance as a double, hence 500.0 for the 500 typed.
        assertEquals("500.0", ((EditText) edit.findViewById(R.id.edit_gbanlace)).getText().toString());
        type(edit, R.id.edit_gname, "工商银行");
        type(edit, R.id.edit_gbanlace, "480");
        shadowOf(edit).clickMenuItem(R.id.done_item);
        returnTo(a, request[0], edit);
        assertEquals("工商银行", text(((View) rows.getItem(1)).findViewById(R.id.tv_content1)));

        lv.performItemClick((View) rows.getItem(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Deleting the cash account is refused at once with a dialog, before any confirmation or
        // request.
        assertEquals("[现金]账户不能删除！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A record naming a settle account blocks its deletion: this POS bill names sa002 (row 1)
        // and the member top-up below names sa004 (row 3).
        Store.update(store, "insert into PosBills (number, goodslist, settleaccountid) values ('P1', '', 'sa002')");
        Store.update(store, "insert into HyWaters (huiyuanid, magic, data, settleaccountid) values (1, 0, 10, 'sa004')");
        for (int row : new int[] {1, 3}) { // a POS bill, then a member top-up names it: refused
            // Reset so the wait sees this row's refusal, not the previous row's toast.
            ShadowToast.reset();
            lv.performItemClick((View) rows.getItem(row), row, row);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            LoggedIn.waitFor(() -> "此数据有引用，不能删除!".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Row 2, sa003, is named nowhere, so once confirmed it is deleted and the list drops to
        // three rows.
        lv.performItemClick((View) rows.getItem(2), 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> rows.getCount() == 3);

        // Shows that the edited balance 480 was stored and sa003 is gone; cash stays 0 because
        // nothing was paid in.
        assertEquals("sa001:0.0 sa002:480.0 sa004:0.0", Store.first(store, "select group_concat(number || ':' || money, ' ') as v"
                + " from SettleAccounts").get("v"));
    }

    @Test
    public void receiptsLowerTheCustomerDebtUpToWhatIsOwed() throws Exception {
        shop("13508000021");
        ReceivableForm a = start(ReceivableForm.class, new Intent());
        // Without a selectnumber extra the form settles with the first customer, c0001, whose 100
        // is shown.
        LoggedIn.waitFor(() -> text(a.findViewById(R.id.tv_debtpromit)).contains("100.00"));
        // 100.5 is more than the 100 owed, so it is refused with a toast before any request; the
        // same form is then filled correctly.
        type(a, R.id.edit_money, "100.5");
        shadowOf(a).clickMenuItem(R.id.done_item);
        assertEquals("实收金额只能大于零，且小于等于欠款金额!", ShadowToast.getTextOfLatestToast());
        settle(a, R.id.tv_debtpromit, "100.00", "60", "10");
        ReceviableBillItem bill = (ReceviableBillItem) shadowOf(a).getResultIntent().getSerializableExtra("recebillitem");
        assertEquals(4097, shadowOf(a).getResultCode());
        // The account's first receipt is numbered SK000001.
        assertEquals("SK000001", bill.number);

        // selectnumber picks c0002, who owes 50; paying all of it with no discount clears the
        // debt.
        ReceivableForm b = start(ReceivableForm.class, new Intent().putExtra("selectnumber", "c0002"));
        settle(b, R.id.tv_debtpromit, "客户所欠金额之和：50.00 元", "50", "");
        ReceivableForm c = start(ReceivableForm.class, new Intent());
        // A fresh form shows c0001 again, now owing 100 − 60 − 10 = 30.
        LoggedIn.waitFor(() -> text(c.findViewById(R.id.tv_debtpromit)).equals("客户所欠金额之和：30.00 元"));
        assertEquals(0, money("select debt as v from Customers where number=?", "c0002"), 0.001);
        // Cash gained only what was paid, 60 + 50 = 110; discounts never reach it.
        assertEquals(110, money("select money as v from SettleAccounts where number=?", "sa001"), 0.001);
    }

    @Test
    public void paymentsLowerWhatIsOwedToTheSupplier() throws Exception {
        shop("13508000031");
        // The form opens on supplier s0002, owed 30.
        PaymentForm a = start(PaymentForm.class, new Intent().putExtra("selectnumber", "s0002"));
        LoggedIn.waitFor(() -> text(a.findViewById(R.id.tv_debtpromit)).contains("30.00"));
        // Zero is refused because the paid amount must be above zero.
        type(a, R.id.edit_money, "0");
        shadowOf(a).clickMenuItem(R.id.done_item);
        assertEquals("实付金额只能大于零，且小于等于欠款金额!", ShadowToast.getTextOfLatestToast());
        // 25 paid plus 5 off clears the 30 owed.
        settle(a, R.id.tv_debtpromit, "欠供应商金额之和：30.00 元", "25", "5");
        assertEquals("FK000001", ((PaymentBillItem) shadowOf(a).getResultIntent().getSerializableExtra("paybillitem")).number);
        // Without selectnumber the form takes s0001, owed 80; paying 30.5 leaves the 49.50 shown
        // next.
        settle(start(PaymentForm.class, new Intent()), R.id.tv_debtpromit, "80.00", "30.5", "");

        PaymentForm c = start(PaymentForm.class, new Intent());
        LoggedIn.waitFor(() -> text(c.findViewById(R.id.tv_debtpromit)).equals("欠供应商金额之和：49.50 元"));
        assertEquals(0, money("select debt as v from Suppliers where number=?", "s0002"), 0.001);
        // Payments take money out of cash: 0 − 25 − 30.5 = −55.5, the discount again not counted.
        assertEquals(-55.5, money("select money as v from SettleAccounts where number=?", "sa001"), 0.001);
    }

    /** Adds a project in ShouZhiProjectActivity's input dialog. */
    private static void addProject(Activity p, int button, String name) {
        // The button opens an input dialog; its et_data field takes the name and the positive
        // button saves it.
        p.findViewById(button).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.et_data)).setText(name);
        press(input, AlertDialog.BUTTON_POSITIVE);
    }

    private static String cell(LinearLayout table, int row, int column) {
        // Table children alternate row and separator, and each row's children alternate cell and
        // separator, so row r, column c sits at child 2r, then 2c.
        return text(((ViewGroup) table.getChildAt(2 * row)).getChildAt(2 * column));
    }

    @Test
    public void incomeAndExpenseUnderTheirProjects() throws Exception {
        shop("13508000041");
        DailyShouzhiForm a = start(DailyShouzhiForm.class, new Intent());
        LinearLayout table = a.findViewById(R.id.ll_tablecontent);
        // Four children are the header and totals rows, each with its separator; no entries exist
        // yet.
        LoggedIn.waitFor(() -> table.getChildCount() == 4);
        IntentForResult[] request = new IntentForResult[1];
        shadowOf(a).clickMenuItem(R.id.shouzhiproject_item);
        ShouZhiProjectActivity p = next(a, ShouZhiProjectActivity.class, request);
        ListView ins = p.findViewById(R.id.listview1), outs = p.findViewById(R.id.listview2);
        LoggedIn.waitFor(() -> ins.getAdapter() != null);
        // One income project through bt_add1 and two expense projects through bt_add2.
        addProject(p, R.id.bt_add1, "服务费");
        addProject(p, R.id.bt_add2, "房租");
        addProject(p, R.id.bt_add2, "水电");
        LoggedIn.waitFor(() -> ins.getCount() == 1 && outs.getCount() == 2);
        // Entry 0 of the row menu renames through a dialog whose whole view is the edit text.
        ins.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("维修费");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        // Expense row 1 is 水电; entry 1 asks for confirmation, and deleting it leaves only 房租.
        outs.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(answer(), AlertDialog.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> outs.getCount() == 1 && "维修费".equals(ins.getItemAtPosition(0)));
        // Back finishes the project screen, which is what returnTo waits for.
        p.onBackPressed();
        returnTo(a, request[0], p);

        // An empty amount is refused with a toast and its form stays open; then income 200 and
        // expense 50.5 are saved, each under the first project of its kind, 维修费 and 房租.
        String[][] entries = {{"addin", "", "金额无效!"}, {"addin", "200", null}, {"addout", "50.5", null}};
        for (String[] entry : entries) {
            shadowOf(a).clickMenuItem(entry[0].equals("addin") ? R.id.addin_item : R.id.addout_item);
            AddShouZhiForm add = next(a, AddShouZhiForm.class, request);
            LoggedIn.waitFor(() -> ((Spinner) add.findViewById(R.id.sp_subject)).getAdapter() != null);
            type(add, R.id.edit_money, entry[1]);
            shadowOf(add).clickMenuItem(R.id.done_item);
            if (entry[2] != null) {
                assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
                continue;
            }
            returnTo(a, request[0], add);
        }
        // Two new rows with their separators take the table from 4 to 8 children.
        LoggedIn.waitFor(() -> table.getChildCount() == 8);
        // The two new rows may come in either order, so the pattern accepts both orders of column
        // 4.
        assertTrue(cell(table, 1, 4) + cell(table, 2, 4), (cell(table, 1, 4) + cell(table, 2, 4)).matches(
                "日常(收入-维修费日常支出-房租|支出-房租日常收入-维修费)"));
        // Row 3 is the totals row: income in column 6, expense in column 7.
        assertEquals("200.00 50.50", cell(table, 3, 6) + " " + cell(table, 3, 7));
        // Cash rose by 200 and fell by 50.5, leaving 149.5.
        assertEquals(149.5, money("select money as v from SettleAccounts where number=?", "sa001"), 0.001);
    }

    /** Job 5 and 6: debts on the left, a tap on a partner settles with it, the bill joins the list; a void undoes it. */
    private void billsList(Class<? extends PaymentBillsForm> screen, Class<? extends Activity> form, String debts,
                           String after, String voided, String table) throws Exception {
        PaymentBillsForm a = start(screen, new Intent());
        LinearLayout partners = a.findViewById(R.id.cutomersupplier_list_layout);
        LinearLayout bills = a.findViewById(R.id.ll_tablecontent);
        TextView total = a.findViewById(R.id.tv_alldebts);
        // The screen lists partners on the left, total debt at the top and the bills table; two
        // children means only the header and its separator.
        LoggedIn.waitFor(() -> total.getText().toString().equals("合计欠款：" + debts + "元") && bills.getChildCount() == 2);
        IntentForResult[] request = new IntentForResult[1];
        for (int i = 0; i < 2; i++) {
            // Partner views also alternate with separators, so child 2i is the i-th partner in
            // seeding order.
            partners.getChildAt(2 * i).performClick();
            Activity f = next(a, form, request);
            // "." matches any shown amount, so the wait only checks that the debt has loaded; each
            // partner pays 20 with no discount.
            settle(f, R.id.tv_debtpromit, ".", "20", "");
            returnTo(a, request[0], f);
        }
        // Two payments of 20 lower the total by 40 and add two bill rows with separators, 2 to 6
        // children.
        LoggedIn.waitFor(() -> total.getText().toString().equals("合计欠款：" + after + "元") && bills.getChildCount() == 6);
        // Child 2 is the first bill row; menu entry 1 voids it after confirmation, marking column
        // 0 and adding its 20 back to the total.
        bills.getChildAt(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        LoggedIn.waitFor(() -> cell(bills, 1, 0).equals("作废"));
        LoggedIn.waitFor(() -> total.getText().toString().equals("合计欠款：" + voided + "元"));

        // A new screen loads again from the store, so its total proves the void was saved, not
        // only shown.
        PaymentBillsForm b = start(screen, new Intent());
        TextView total2 = b.findViewById(R.id.tv_alldebts);
        LoggedIn.waitFor(() -> total2.getText().toString().equals("合计欠款：" + voided + "元"));
        // Reads the first screen's table: the header's partner column title, then row 2, the
        // second partner's bill of 20, which was not voided.
        assertEquals(table, cell(bills, 0, 2) + " " + cell(bills, 2, 2) + " " + cell(bills, 2, 3));
        // Of the 40 paid, only the unvoided 20 still counts in cash; payments take it out, hence
        // the sign flip for the supplier screen.
        assertEquals(20, money("select money as v from SettleAccounts where number=?", "sa001")
                * (screen == PaymentBillsForm.class ? -1 : 1), 0.001);
    }

    @Test
    public void customerReceivablesListSettleAndVoid() throws Exception {
        shop("13508000051");
        // Customers owe 150, then 110 after two receipts of 20, then 130 once one is voided.
        billsList(ReceivableBillsForm.class, ReceivableForm.class, "150.00", "110.00", "130.00", "客户名称 李四 20.0");
    }

    @Test
    public void supplierPayablesListSettleAndVoid() throws Exception {
        shop("13508000061");
        // Suppliers are owed 110, then 70 after two payments of 20, then 90 once one is voided.
        billsList(PaymentBillsForm.class, PaymentForm.class, "110.00", "70.00", "90.00", "供应商名称 乙厂 20.0");
    }

    @Test
    public void moneyFlowMergesTheMonthNewestFirstWithoutVoids() throws Exception {
        shop("13508000071");
        // Today at midnight; each post appends one digit as the seconds, so the entries are one
        // second apart and their order is fixed.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:0";
        // A sale of 100 with 70 paid adds 30 to c0001's debt, making 130.
        post("put-sale-bill", "customernumber=c0001", "money=100", "paymoney=70", "thisqianmoney=30", "settleaccountid=sa001",
                "dt=" + today + 1, "goodslist=");
        // A purchase of 60 with 50 paid adds 10 to what s0001 is owed, making 90.
        post("put-buy-bill", "suppliernumber=s0001", "money=60", "paymoney=50", "thisqianmoney=10", "settleaccountid=sa001",
                "dt=" + today + 2, "goodslist=");
        post("put-receivable-bill", "customernumber=c0001", "paymoney=40", "settleaccountid=sa001", "dt=" + today + 3);
        // The reply is the new bill's number, used to void it; the void gives back c0002's 10.
        String voided = post("put-receivable-bill", "customernumber=c0002", "paymoney=10", "settleaccountid=sa001",
                "dt=" + today + 4);
        assertEquals("success", post("black-out-receivablebill", "number=" + voided));
        post("put-payment-bill", "suppliernumber=s0002", "paymoney=15", "settleaccountid=sa001", "dt=" + today + 5);
        // insert-in-type replies with the new income project's number, which the water item takes
        // as its project.
        post("put-water-item", "type=0", "project=" + post("insert-in-type", "name=维修费"), "money=200",
                "settleaccountid=sa001", "waterdt=" + today + 6);
        // Dated in 2000, outside this month, so it is left out of the table, though its 5 still
        // leaves cash.
        post("put-water-item", "type=1", "project=" + post("insert-out-type", "name=房租"), "money=5",
                "settleaccountid=sa001", "waterdt=2000-01-01 10:00:00");

        // The first money-flow query fails, so the first screen only shows the failure toast; the
        // second loads normally.
        LoggedIn.failOnce("query-notepad-waters-bydt");
        start(AccountWaterForm.class, new Intent());
        LoggedIn.waitFor(() -> "查询失败?".equals(ShadowToast.getTextOfLatestToast()));
        AccountWaterForm a = start(AccountWaterForm.class, new Intent());
        LinearLayout table = a.findViewById(R.id.ll_tablecontent);
        // 14 children: header, five entries and totals, each with a separator; the voided receipt
        // and the old expense are absent.
        LoggedIn.waitFor(() -> table.getChildCount() == 14);
        StringBuilder rows = new StringBuilder();
        // Column 4 holds each entry's kind; newest first puts the water item at second 6 at the
        // top and the sale at second 1 last.
        for (int row = 1; row <= 5; row++) {
            rows.append(cell(table, row, 4)).append(row < 5 ? "," : "");
        }
        assertEquals("日常收入-维修费,支出欠款,收回欠款,进货支出,销售收入", rows.toString());
        // Income 70 + 40 + 200 = 310 and expense 50 + 15 = 65.
        assertEquals("310.00 65.00", cell(table, 6, 6) + " " + cell(table, 6, 7));
        // c0001 owes 130 − 40 = 90, c0002 50, s0001 is owed 90 and s0002 30 − 15 = 15; cash is 70
        // − 50 + 40 − 15 + 200 − 5 = 240, the voided 10 cancelled out.
        assertEquals("90.0 50.0 90.0 15.0 240.0", Store.first(store, "select (select group_concat(debt, ' ') from"
                + " (select debt from Customers union all select debt from Suppliers)) || ' ' || money as v"
                + " from SettleAccounts where number='sa001'").get("v"));
    }
}
