/*
 * Exercises the stocktaking bill screens for a fresh login whose two goods are posted to the
 * server first. A bill is entered by choosing one line in GoodsSelecter and scanning another, each
 * counted quantity is set through PdConfigDlg, and saving makes the counted quantity the new
 * stock. The bill list then edits, voids, shows and prints a saved bill, and the entry screen
 * refuses an empty bill and invalid counts. Activity results and broadcasts are handed to the
 * screens through Robolectric shadows, and stock is read back after LoggedIn.sync().
 */
package com.dalradex.pandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.business.GoodsSelecter;
import com.dalradex.business.PandianBillsForm;
import com.dalradex.business.PandianForm;
import com.dalradex.business.PdConfigDlg;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.structs.PdianBillItem;
import com.dalradex.updownload.UploadFiles;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PandianTest {

    /**
     * Numbers the server gave the two goods, set for each test by loginWithGoods.
     */
    private String g1;
    private String g2;

    /** Goods as AUGoodsActivity adds them (the buying price is the cost); answers the new number. */
    private static String addGoods(String barcode, String stock, String price) throws Exception {
        // A LinkedHashMap keeps the fields in insertion order in the posted form.
        Map<String, String> goods = new LinkedHashMap<String, String>();
        goods.put("code", "insert-goods");
        goods.put("phone", GlobalVar.current_phone);
        goods.put("barcode", barcode);
        goods.put("name", "商品" + barcode);
        goods.put("stock", stock);
        goods.put("price", price);
        goods.put("state", "1");
        return UploadFiles.post("http://203.0.113.10:8050/tablet-goods-page.aspx", goods, null);
    }

    /** g1 (stock 10, cost 2) is chosen in GoodsSelecter, g2 (barcode 6902, stock 4, cost 5) scanned. */
    private void loginWithGoods(String phone) throws Exception {
        LoggedIn.as(phone, "pw");
        g1 = addGoods("6901", "10", "2");
        g2 = addGoods("6902", "4", "5");
        // Syncs so the screens' local goods data includes both new goods.
        LoggedIn.sync();
    }

    private static float stock(String number) {
        LoggedIn.sync();
        // Syncs first so the value is what the server now holds, not only the local copy.
        return PlatformFunc.getGoodsItem(number).stock;
    }

    /** Taps the goods line, sets its counted quantity in PdConfigDlg and hands the result back. */
    private static PdConfigDlg count(PandianForm form, String number, String counted) {
        // Goods lines are found by their tag, which is the goods number.
        form.findViewById(R.id.ll_tablecontent).findViewWithTag(number).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        PdConfigDlg dlg = Robolectric.buildActivity(PdConfigDlg.class, request).setup().get();
        ((EditText) dlg.findViewById(R.id.et_count)).setText(counted);
        dlg.findViewById(R.id.bt_dialog_okay).performClick();
        // The dialog finishes only when it accepts the count; a refused count leaves it open,
        // sends nothing back to the form, and is returned so callers can check it.
        if (dlg.isFinishing()) {
            shadowOf(form).receiveResult(request, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        }
        return dlg;
    }

    /** Saves from the menu, declines printing; returns the bill the screen hands back. */
    private static PdianBillItem save(PandianForm form, int resultCode) {
        shadowOf(form).clickMenuItem(R.id.business_save_item);
        // ProgressDialog is itself an AlertDialog, so the wait excludes it and ends only at the
        // print question that follows the save.
        LoggedIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the form handle the declined print and finish.
        ShadowLooper.idleMainLooper();
        assertTrue(form.isFinishing());
        assertEquals(resultCode, shadowOf(form).getResultCode());
        return (PdianBillItem) shadowOf(form).getResultIntent().getSerializableExtra("pdbillitem");
    }

    /** g1 from GoodsSelecter, g2 by the scan broadcast, counted 7 and 6. */
    private PandianForm enterBill() {
        PandianForm form = Robolectric.buildActivity(PandianForm.class, new Intent()).setup().get();
        ShadowActivity screen = shadowOf(form);
        form.findViewById(R.id.bt_selectgoods).performClick();
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(GoodsSelecter.class.getName(), pick.getComponent().getClassName());
        // The selecter's answer is handed back by hand, with its result code and the chosen goods
        // number.
        screen.receiveResult(pick, 0x1001, new Intent().putExtra("goodsnumber", g1));
        // Camera permission is granted first so the scan button starts CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.bt_scanbarcode).performClick();
        Intent scan = screen.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("scanmulti", false));
        // Scanned codes reach the form as a broadcast carrying the barcode; 6902 adds g2.
        form.sendBroadcast(new Intent("com.dalradex.inventory.msg.scansuccessful").putExtra("result", "6902"));
        ShadowLooper.idleMainLooper();
        count(form, g1, "7");
        count(form, g2, "6");
        // The total is the sum of the counts, 7 + 6 = 13.
        assertEquals("盘点数量:13.0", ((TextView) form.findViewById(R.id.tv_pandiancount)).getText().toString());
        return form;
    }

    @Test
    public void enterBillSetsStockToCounted() throws Exception {
        loginWithGoods("13970000001");
        PdianBillItem bill = save(enterBill(), 4097);
        assertTrue(bill.number.startsWith("PD"));
        // The local goods copy holds the counted 7 right after saving, before any sync; after
        // syncing the server agrees.
        assertEquals(7f, PlatformFunc.getGoodsItem(g1).stock, 0);
        assertEquals(7f, stock(g1), 0);
        assertEquals(6f, stock(g2), 0);
    }

    private static String row(PandianBillsForm list, String number, int cell) {
        ViewGroup row = (ViewGroup) list.findViewById(R.id.ll_tablecontent).findViewWithTag(number);
        // The row's text views sit at even child positions, so cell n is child 2n.
        return ((TextView) row.getChildAt(cell * 2)).getText().toString();
    }

    /**
     * Tapping a row opens its menu; the calls below use item 0 to edit, 1 to void, 2 to print and
     * 3 to show.
     */
    private static void choose(PandianBillsForm list, String number, int item) {
        list.findViewById(R.id.ll_tablecontent).findViewWithTag(number).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listEditAndVoidBills() throws Exception {
        loginWithGoods("13970000002");
        String number = save(enterBill(), 4097).number;
        PandianBillsForm list = Robolectric.buildActivity(PandianBillsForm.class, new Intent()).setup().get();
        // The list loads in the background, so the test waits for the bill's row to appear.
        LoggedIn.waitFor(() -> list.findViewById(R.id.ll_tablecontent).findViewWithTag(number) != null);
        // book 10*2 + 4*5 = 40, counted 7*2 + 6*5 = 44
        assertEquals("盘盈", row(list, number, 2));
        // The counted value beats the book value by 44 - 40 = 4.00.
        assertEquals("4.00", row(list, number, 4));

        choose(list, number, 0);
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        PandianForm form = Robolectric.buildActivity(PandianForm.class, edit).setup().get();
        // Editing g1 down to 2 makes the counted value 2*2 + 6*5 = 34, a loss of 40 - 34 = 6.00,
        // and the stock follows the edited count.
        count(form, g1, "2");
        shadowOf(list).receiveResult(edit, 0x1002, new Intent().putExtra("pdbillitem", save(form, 4098)));
        assertEquals("盘亏", row(list, number, 2));
        assertEquals("6.00", row(list, number, 3));
        assertEquals(2f, stock(g1), 0);
        assertEquals(6f, stock(g2), 0);
        save(enterBill(), 4097); // a later count: g1 2 -> 7, g2 6 -> 6

        choose(list, number, 1); // the void undoes only this bill's own change: g1 +8 (10 - 2), g2 -2 (4 - 6)
        // Confirms the void, then waits until the row's first cell shows the void mark.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> "作废".equals(row(list, number, 0)));
        // 7 + 8 = 15 for g1 and 6 - 2 = 4 for g2.
        assertEquals(15f, stock(g1), 0);
        assertEquals(4f, stock(g2), 0);
        // A second void of the same bill is refused with a toast.
        choose(list, number, 1);
        assertEquals("已作废单据不能再次作废", ShadowToast.getTextOfLatestToast());

        choose(list, number, 3);
        // Showing opens the entry screen read-only: its subtitle names the bill and its void
        // state, and goods selection is hidden.
        PandianForm view = Robolectric.buildActivity(PandianForm.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("盘点单 [显示:" + number + " (已作废)]", view.getActionBar().getSubtitle());
        assertEquals(View.GONE, view.findViewById(R.id.bt_selectgoods).getVisibility());

        // printing queues the bill; with no printer connected the queue asks the main screen to connect one
        GlobalVar.jabberserver = new MultiJabberServer(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        choose(list, number, 2);
        // The broadcast list was cleared just before, so a match can only come from this print.
        LoggedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dalradex.broadcast.msg.tryconnectprinter".equals(i.getAction())));
    }

    @Test
    public void refusesNegativeCountAndEmptyBill() throws Exception {
        loginWithGoods("13970000003");
        PandianForm form = Robolectric.buildActivity(PandianForm.class, new Intent()).setup().get();
        // Saving with no goods lines is refused.
        shadowOf(form).clickMenuItem(R.id.business_save_item);
        assertEquals("请选择至少一个商品", ShadowToast.getTextOfLatestToast());
        // Scanning 6901 adds g1, whose line starts at 10.0, its stock.
        form.sendBroadcast(new Intent("com.dalradex.inventory.msg.scansuccessful").putExtra("result", "6901"));
        ShadowLooper.idleMainLooper();
        // A negative count is refused and the dialog stays open.
        assertFalse(count(form, g1, "-1").isFinishing());
        assertEquals("数量必须大于等于零", ShadowToast.getTextOfLatestToast());
        assertFalse(count(form, g1, "").isFinishing());  // a cleared field is no count of zero
        // Neither refused count reached the form, so the total is still 10.0.
        assertEquals("盘点数量:10.0", ((TextView) form.findViewById(R.id.tv_pandiancount)).getText().toString());
    }
}
