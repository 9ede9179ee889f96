package com.dalradex.bills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.base.AUCustomerActivity;
import com.dalradex.base.AUGoodsActivity;
import com.dalradex.base.AUSupplierActivity;
import com.dalradex.base.AUWorkerActivity;
import com.dalradex.business.BuyBack;
import com.dalradex.business.BuyBacksForm;
import com.dalradex.business.BuyBillsForm;
import com.dalradex.business.BuyForm;
import com.dalradex.business.GoodsSelecter;
import com.dalradex.business.SaleBack;
import com.dalradex.business.SaleBacksForm;
import com.dalradex.business.SaleBillsForm;
import com.dalradex.business.SaleForm;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.structs.GoodsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Sales and purchase bills entered, listed, edited, voided and printed through their screens. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * Goods numbers set by login() from their barcodes; they are static and rewritten by each
     * test, so login() must run before any helper that reads them.
     */
    private static String A, B;

    // goods A: retail 10, trade 8, buying 5, stock 100; goods B: retail 20, trade 15, buying 12, stock 50
    @Test
    public void saleBill() throws Exception {
        login("13900060001");
        // 4097 is the same value as the 0x1001 the other tests pass.
        enter(SaleForm.class, 50, 4097);
        // A 3 x 9 + B 2 x 20 = 67, rebate 90% = 60.3, less 0.3 = 60, 50 paid, 10 owed
        figures(97, 48, 10, 50);
    }

    @Test
    public void saleReturn() throws Exception {
        login("13900060002");
        // A return raises stock, 100 + 3 = 103 and 50 + 2 = 52, and the debt and cash turn
        // negative.
        String number = enter(SaleBack.class, 50, 4097);
        // A 3 x 9 + B 2 x 20 = 67, less 0.3 = 66.7, 50 paid back, 16.7 still owed to the customer
        figures(103, 52, -16.7f, -50);
        // given a 90% rebate in an edit from its list, the return reopens from the list with it
        Activity list = listing(SaleBacksForm.class, number);
        // Menu entry 0 edits the return through sub(), where the rebate and a new payment are set.
        menu(list.findViewById(R.id.ll_tablecontent), number, 0);
        sub(list, f -> {
            f.findViewById(R.id.bt_setrebet).performClick();
            input("90");
            pay(f, "50");
        });
        list = listing(SaleBacksForm.class, number);
        // Entry 3 only shows the bill, which must now show the rebate set in the edit.
        menu(list.findViewById(R.id.ll_tablecontent), number, 3);
        Activity shown = Robolectric.buildActivity(SaleBack.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("90%", ((TextView) shown.findViewById(R.id.bt_setrebet)).getText().toString());
    }

    @Test
    public void purchaseBill() throws Exception {
        login("13900060003");
        // Buying adds stock as a return does, and the 30.7 left unpaid becomes debt to the
        // supplier.
        enter(BuyForm.class, 20, 0x1001);
        // A 3 x 9 + B 2 x 12 = 51, less 0.3 = 50.7, 20 paid, 30.7 owed
        figures(103, 52, 30.7f, -20);
        GoodsItem a = PlatformFunc.getGoodsItem(A);
        assertEquals(9, a.buying_price, 0.001);
        // The cost becomes the average over old and new stock: (100 x 5 + 3 x 9) / 103 = 527 /
        // 103, about 5.117.
        assertEquals((100 * 5 + 3 * 9) / 103f, a.cost_price, 0.001);
        // B was bought at its own buying price of 12, so its cost stays 12.
        assertEquals(12, PlatformFunc.getGoodsItem(B).cost_price, 0.001);
    }

    @Test
    public void purchaseReturn() throws Exception {
        login("13900060004");
        enter(BuyBack.class, 20, 0x1001);
        // Returning the purchase undoes it: stock back to 97 and 48, debt -30.7 and 20 cash back.
        figures(97, 48, -30.7f, 20);
        // A return at 9 leaves A's buying price at 5.
        assertEquals(5, PlatformFunc.getGoodsItem(A).buying_price, 0.001);
    }

    @Test
    public void saleBillList() throws Exception {
        login("13900060005");
        list(SaleBillsForm.class, SaleForm.class, "68.1");
        // left: the edited bill, A 4 x 9 + B 2 x 20 = 76 * 90% - 0.3 = 68.1, all paid
        figures(96, 48, 0, 68.1f);
    }

    @Test
    public void saleReturnList() throws Exception {
        login("13900060006");
        list(SaleBacksForm.class, SaleBack.class, "75.7");
        // Both returns added stock, the voided one was taken back and the edited one counts 4: A
        // 100 + 4 = 104, B 50 + 2 = 52; 76 - 0.3 = 75.7 paid back.
        figures(104, 52, 0, -75.7f);
    }

    @Test
    public void purchaseBillList() throws Exception {
        login("13900060007");
        list(BuyBillsForm.class, BuyForm.class, "59.7");
        // left: A 4 x 9 + B 2 x 12 = 60 - 0.3 = 59.7, all paid
        figures(104, 52, 0, -59.7f);
    }

    @Test
    public void purchaseReturnList() throws Exception {
        login("13900060008");
        list(BuyBacksForm.class, BuyBack.class, "59.7");
        // Stock is 100 - 4 = 96 and 50 - 2 = 48 after the edited purchase return.
        figures(96, 48, 0, 59.7f);
    }

    /** Two bills entered, then listed, viewed, one edited (A to 4, all paid), the other voided and printed. */
    private void list(Class<? extends Activity> listClass, Class<? extends Activity> form, String total) throws Exception {
        // sale is false for BuyForm and its subclasses; it only chooses the expected print job's
        // class name.
        boolean sale = !BuyForm.class.isAssignableFrom(form);
        String first = enter(form, 20, 0x1001);
        String second = enter(form, 20, 0x1001);
        Activity list = listing(listClass, second);
        LinearLayout table = list.findViewById(R.id.ll_tablecontent);
        // Chooses a report range from the list menu and confirms it; the new query runs behind a
        // ProgressDialog that is waited out before rows are read.
        shadowOf(list).clickMenuItem(R.id.choosereports_item);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        ProgressDialog query = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        LoggedIn.waitFor(() -> !query.isShowing());
        // Each bill row is tagged with its number, so both bills must now be listed.
        assertTrue(table.findViewWithTag(first) != null && table.findViewWithTag(second) != null);

        // Entry 3 opens the bill read-only: the intent carries onlyshow, the subtitle names the
        // bill, the price is kept and no save item is offered.
        menu(table, first, 3);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertTrue(view.getBooleanExtra("onlyshow", false));
        Activity shown = Robolectric.buildActivity(form, view).setup().get();
        assertTrue(shown.getActionBar().getSubtitle().toString().contains(first));
        assertEquals("9.0", cell(shown, A, 5));
        assertNull(shadowOf(shown).getOptionsMenu().findItem(R.id.business_save_item));

        // Entry 0 edits the first bill with A at 4 x 9, paid in full, and column 4 of its row then
        // shows the new total.
        menu(table, first, 0);
        sub(list, f -> {
            assertEquals("9.0", cell(f, A, 5));
            lineEdit(f, "4", "9");
            pay(f, total);
        });
        assertEquals(total, GlobalVar.getSmartF(Float.parseFloat(text(table.findViewWithTag(first), 4))));

        // Entry 1 voids the second bill after confirmation, and the row's first column changes to
        // the void text once the server answers.
        menu(table, second, 1);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        LoggedIn.waitFor(() -> "作废".equals(text(table.findViewWithTag(second), 0)));

        List<?> queue = printQueue();
        int before = queue.size();
        // Printing from the row menu adds exactly one job to the queue, with no question asked
        // first.
        menu(table, second, 2);
        assertEquals(before + 1, queue.size());
        assertEquals(sale ? "PrintFuncSaleBill" : "PrintFuncBuyBill", queue.get(before).getClass().getSimpleName());
    }

    /** Opens a bill list and waits until its query shows the bill. */
    private static Activity listing(Class<? extends Activity> listClass, String number) {
        // The list queries on opening, so the wait ends once the row with that number is drawn.
        Activity list = Robolectric.buildActivity(listClass, new Intent()).setup().get();
        LoggedIn.waitFor(() -> ((ViewGroup) list.findViewById(R.id.ll_tablecontent)).findViewWithTag(number) != null);
        return list;
    }

    /** Enters a bill of goods A (picked, then edited to 3 x 9) and B (scanned twice), pays and prints it; its number. */
    private String enter(Class<? extends Activity> form, float paid, int result) throws Exception {
        Activity f = Robolectric.buildActivity(form, new Intent()).setup().get();
        // Saving an empty bill is refused with a toast, and no payment screen is started.
        shadowOf(f).clickMenuItem(R.id.business_save_item);
        assertEquals("请选择至少一个商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(f).getNextStartedActivityForResult());

        f.findViewById(R.id.bt_selectgoods).performClick();
        sub(f, s -> {
            // The picker's list lives in a fragment whose adapter arrives with the goods, hence
            // the wait.
            GoodsSelecter.GoodsFragment list = (GoodsSelecter.GoodsFragment) ((GoodsSelecter) s)
                    .getSupportFragmentManager().findFragmentById(R.id.contentfragment);
            LoggedIn.waitFor(() -> list.getListAdapter() != null);
            ListView lv = list.getListView();
            // Builds each row through the adapter and clicks the one tagged A, so A is picked
            // exactly once.
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                if (A.equals(row.getTag())) {
                    lv.performItemClick(row, i, i);
                }
            }
        });
        // With CAMERA granted, the scan button opens the scanner screen instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        f.findViewById(R.id.bt_scanbarcode).performClick();
        Activity camera = sub(f, c -> {
            // The scanner screen's first content child is a box with a text field at index 1 and a
            // button at index 2; entering B's barcode 6902 twice adds B twice.
            ViewGroup box = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < 2; i++) {
                ((EditText) box.getChildAt(1)).setText("6902");
                box.getChildAt(2).performClick();
                ShadowLooper.idleMainLooper();
            }
        });
        // The scanner stays open, so sub() hands no result back; the two scans still reach the
        // form, as rows() and the stock checks show.
        assertFalse(camera.isFinishing());
        lineEdit(f, "3", "9");
        // Only SaleForm and its subclasses get the 90% rebate; every bill gets the 0.3 discount.
        if (f instanceof SaleForm) {
            f.findViewById(R.id.bt_setrebet).performClick();
            input("90");
        }
        f.findViewById(R.id.bt_setyouhui).performClick();
        input("0.3");
        // Two rows, A and B, because the two scans of B add to one line of count 2.
        assertEquals(2, rows(f));
        pay(f, String.valueOf(paid));
        assertEquals(result, shadowOf(f).getResultCode());
        Intent data = shadowOf(f).getResultIntent();
        Object bill = data.getSerializableExtra(f instanceof BuyForm ? "buybillitem" : "salebillitem");
        // The saved bill comes back in the result intent, and its public number field is read by
        // reflection.
        return (String) bill.getClass().getField("number").get(bill);
    }

    /** Saves the bill, first offering more than its total (refused), then paying; prints it. */
    private void pay(Activity f, String paid) throws Exception {
        // Save opens the money dialog; 1000 is more than any bill here, so the dialog stays open
        // until the real amount is entered.
        shadowOf(f).clickMenuItem(R.id.business_save_item);
        Activity dlg = sub(f, m -> {
            ((EditText) m.findViewById(R.id.et_money)).setText("1000");
            m.findViewById(R.id.bt_dialog_okay).performClick();
            assertFalse(m.isFinishing());
            ((EditText) m.findViewById(R.id.et_money)).setText(paid);
            m.findViewById(R.id.bt_dialog_okay).performClick();
        });
        assertTrue(dlg.isFinishing());
        // The print question is waited for as the newest showing dialog; confirming it adds one
        // job to the print queue and closes the form.
        LoggedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "打印单据?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        int before = printQueue().size();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(before + 1, printQueue().size());
        assertTrue(f.isFinishing());
    }

    /** Opens the line's config dialog from its row and sets count and price. */
    private void lineEdit(Activity f, String count, String price) throws Exception {
        ((ViewGroup) f.findViewById(R.id.ll_tablecontent)).findViewWithTag(A).performClick();
        sub(f, d -> {
            ((EditText) d.findViewById(R.id.et_count)).setText(count);
            ((EditText) d.findViewById(R.id.et_price)).setText(price);
            d.findViewById(R.id.bt_dialog_okay).performClick();
        });
        // The price cell shows a float, so "9" reads back as "9.0".
        assertEquals(price + ".0", cell(f, A, 5));
    }

    private static void input(String value) {
        // The newest dialog must be one with an et_data field, such as the rebate or discount
        // prompt.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_data)).setText(value);
        ok(d);
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click runs whatever the dialog posted before the next step reads the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of a bill row's menu (0 edit, 1 void, 2 print, 3 view). */
    private static void menu(ViewGroup table, String number, int item) {
        table.findViewWithTag(number).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Starts the screen `from` asked for, lets `drive` work it and hands its result back. */
    private static Activity sub(Activity from, Drive drive) throws Exception {
        // The intent comes from the parent's startActivityForResult call and names the screen to
        // build.
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        Activity a = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                .asSubclass(Activity.class), next.intent).setup().get();
        drive.accept(a);
        // Only a screen that finished hands its code and intent back to the parent.
        if (a.isFinishing()) {
            shadowOf(from).receiveResult(next.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        return a;
    }

    interface Drive {
        void accept(Activity a) throws Exception;
    }

    private static String cell(Activity f, String goods, int column) {
        return text(((ViewGroup) f.findViewById(R.id.ll_tablecontent)).findViewWithTag(goods), column);
    }

    /** The row's column'th text (rows alternate text cells and divider lines). */
    private static String text(View row, int column) {
        // Dividers sit between the text cells, so column 5 is child 10.
        return ((TextView) ((ViewGroup) row).getChildAt(column * 2)).getText().toString();
    }

    private static int rows(Activity f) {
        // Two children are not bill lines, and each line takes a row and a divider: 6 children
        // give (6 - 2) / 2 = 2 rows.
        return (((ViewGroup) f.findViewById(R.id.ll_tablecontent)).getChildCount() - 2) / 2;
    }

    /** The stand-in's stock of A and B, the partner's debt and the cash account, as the data file says now. */
    private static void figures(float stockA, float stockB, float debt, float money) {
        // Downloads and reads the data file again, so the checks see the server's figures after
        // the last change.
        LoggedIn.sync();
        assertEquals(stockA, PlatformFunc.getGoodsItem(A).stock, 0.001);
        assertEquals(stockB, PlatformFunc.getGoodsItem(B).stock, 0.001);
        // Adding the first customer's and first supplier's debt lets one check serve both sales
        // and purchases.
        assertEquals(debt, GlobalVar._customerItems.get(0).debt + GlobalVar._supplierItems.get(0).debt, 0.01);
        // Cash rises for money taken in and falls for money paid out: 50 for a sale, -20 for a
        // purchase.
        assertEquals(money, GlobalVar._settleaccountslist.get(0).money, 0.01);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> printQueue() throws Exception {
        // printList is private to the queue, so it is read through reflection from the instance
        // jabberserver holds.
        Field f = LocalPrintQunueBt.class.getDeclaredField("printList");
        f.setAccessible(true);
        // The list returned is the queue itself, so a size read before and after an action shows
        // jobs that action added.
        return (List<Object>) f.get(GlobalVar.jabberserver.getLocalQunueBT());
    }

    /** Logs in, adds goods A and B, a customer, a supplier and a worker in their forms; the print service as after login. */
    private static void login(String phone) throws Exception {
        LoggedIn.as(phone, "pw");
        // Fields per goods: barcode, name, retail, trade and buying price, then opening stock.
        for (String[] g : new String[][] {{"6901", "苹果", "10", "8", "5", "100"}, {"6902", "香蕉", "20", "15", "12", "50"}}) {
            form(AUGoodsActivity.class, R.id.edit_gbarcode, g[0], R.id.edit_gname, g[1], R.id.edit_glingshoujia, g[2],
                    R.id.edit_gpifajia, g[3], R.id.edit_gjinghuojia, g[4], R.id.edit_gbeginkuchun, g[5]);
        }
        form(AUCustomerActivity.class, R.id.edit_gname, "张三");
        form(AUSupplierActivity.class, R.id.edit_gname, "李四");
        // The worker gets a phone of its own, 138 plus the login's last eight digits: 13900060001
        // gives 13800060001.
        form(AUWorkerActivity.class, R.id.edit_personnelphone, "138" + phone.substring(3), R.id.edit_personnelname, "王五");
        LoggedIn.sync();
        A = PlatformFunc.getGoodsItemByBarcode("6901").number;
        B = PlatformFunc.getGoodsItemByBarcode("6902").number;
        // printQueue() reads the queue of this new instance.
        GlobalVar.jabberserver = new MultiJabberServer(RuntimeEnvironment.getApplication()); // as LogoActivity does then
    }

    private static void form(Class<? extends Activity> screen, Object... fields) {
        Activity f = Robolectric.buildActivity(screen, new Intent()).setup().get();
        // fields alternate a view id and the text to put in it.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) f.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        shadowOf(f).clickMenuItem(R.id.done_item);
        // The form closes only after its save succeeds, so the next form starts with this one
        // stored.
        LoggedIn.waitFor(f::isFinishing);
    }
}
