/*
 * Drives the main screen, BdlMainActivity, under Robolectric: each test logs in through LoggedIn,
 * builds the activity, clicks things, and reads what each click started from the shadow's queue of
 * started activities. category and collect turn a picked category into its grid entries in screen
 * order, and opened turns the next started intent into a short class name to compare with OPENS.
 * The today-panel test first sends bills to the server with post, then builds the activity, so the
 * panel is filled from those bills. Tests change GlobalVar's static login flag and power, so
 * restore puts them back after every test. StartTest reuses main and menu.
 */
package com.dalradex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.BdlMainActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.Power;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Store;

/** The main screen: categories and grids, the today panel, title, help, feedback and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** What each category's entries open, in grid order ("-" for the label printing notice). */
    private static final String[][] OPENS = {
        {"base.GoodsManage", "base.GoodsStocks", "base.GoodsTypeActivity", "base.CustomerManage", "base.SupplierManage",
            "base.UnitActivity", "base.WorkersManage", "-"},
        {"business.SaleForm", "business.SaleBack", "business.BuyForm", "business.BuyBack", "business.PandianForm",
            "business.SaleBillsForm", "business.SaleBacksForm", "business.BuyBillsForm", "business.BuyBacksForm",
            "business.PandianBillsForm"},
        {"finance.SettleAccountsForm", "finance.ReceivableForm", "finance.PaymentForm", "finance.DailyShouzhiForm",
            "finance.ReceivableBillsForm", "finance.PaymentBillsForm", "mpcharts.ProfitForm", "finance.AccountWaterForm"},
        {"mpcharts.SaleTongjiForm", "mpcharts.BuyTongjiForm", "mpcharts.JinYinZhuangKuangFormDay",
            "mpcharts.JinYinZhuangKuangFormMonth", "mpcharts.JinYinZhuangKuangFormYear", "mpcharts.WorkerYejiForm"},
        {"mpcharts.POSSaleTongjiForm", "mpcharts.POSJinYinZhuangKuangFormDay", "mpcharts.POSJinYinZhuangKuangFormMonth",
            "mpcharts.POSJinYinZhuangKuangFormYear", "mpcharts.POSWorkerYejiForm", "mpcharts.POSWorkerShouyinForm"},
        {"hy.HuiyuanManage", "manager.PosPayTypeActivity", "pos.PosForm"},
        {"print.BluePrinterActivity", "manager.SettingActivity", "manager.ChangePassActivity"},
    };

    /**
     * GlobalVar fields are static and outlive a test, so a staff login in one test would otherwise
     * carry its limits into the next.
     */
    @After
    public void restore() {
        GlobalVar._login_administrator = true;
        GlobalVar._power = new Power();
    }

    /**
     * setup() takes the activity through create, start and resume, so views and fragments exist
     * when this returns.
     */
    public static BdlMainActivity main() {
        return Robolectric.buildActivity(BdlMainActivity.class, new Intent()).setup().get();
    }

    /** Picks a category in the list; returns the grid's entries in order. */
    public static List<TextView> category(BdlMainActivity m, int index) {
        // The categories list is the ListFragment with id titles; a click at position index, with
        // the same id, swaps the grid's contents for that category.
        ListFragment titles = (ListFragment) m.getSupportFragmentManager().findFragmentById(R.id.titles);
        titles.getListView().performItemClick(null, index, index);
        List<TextView> entries = new ArrayList<TextView>();
        collect(m.findViewById(R.id.gridControlView0), entries);
        return entries;
    }

    /**
     * Walks the view tree depth-first in child order, so entries come back in grid order. It keeps
     * only TextViews with ids 0 to 99. Views with no id (-1) and views with resource ids, which
     * are large positive ints, fall outside that range, so only entries numbered by position are
     * collected.
     */
    private static void collect(View v, List<TextView> entries) {
        if (v instanceof TextView && v.getId() >= 0 && v.getId() < 100) {
            entries.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), entries);
            }
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next start, or
     * null once none are left. The package prefix is cut off to match OPENS, e.g.
     * com.dalradex.base.GoodsManage becomes base.GoodsManage.
     */
    private static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName().replace("com.dalradex.", "");
    }

    /** Picks an entry of the menu behind the action bar's 设置 item. */
    static void menu(BdlMainActivity m, int id) {
        // The shadow's click opens the popup but does not pick an item in it, so the popup's
        // listener is called directly with the item found by id.
        shadowOf(m).clickMenuItem(R.id.setting_item);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void everyGridEntryOpensItsScreen() throws Exception {
        LoggedIn.as("13900000301", "main301");
        BdlMainActivity m = main();
        // The list holds seven categories, one for each row of OPENS, so the loop below covers
        // every category.
        assertEquals(7, ((ListFragment) m.getSupportFragmentManager().findFragmentById(R.id.titles)).getListAdapter().getCount());
        for (int c = 0; c < OPENS.length; c++) {
            List<TextView> entries = category(m, c);
            assertEquals(OPENS[c].length, entries.size());
            for (int i = 0; i < entries.size(); i++) {
                entries.get(i).performClick();
                // The label-printing entry only shows a notice dialog, and opened must be null to
                // prove that nothing was started.
                if (OPENS[c][i].equals("-")) {
                    assertEquals("标签暂时只能用电脑版打印!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                    assertNull(opened(m));
                    continue;
                }
                // Peeking leaves the intent in the queue for opened to consume. resolveActivity
                // returning non-null shows that the manifest declares the target.
                Intent next = shadowOf(m).peekNextStartedActivity();
                assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
                // The entry's own text is the failure message, so a failure names the wrong entry.
                assertEquals(entries.get(i).getText() + "", OPENS[c][i], opened(m));
            }
        }
    }

    @Test
    public void staffSeeOnlyThePermittedEntriesAndNoTodayPanel() throws Exception {
        LoggedIn.as("13900000302", "main302");
        // A staff login: with the administrator flag off, only the rights in the power string
        // apply.
        GlobalVar._login_administrator = false;
        GlobalVar._power.putPower("goods:1;customer:1;systembaseinfo:1");
        BdlMainActivity m = main();
        // Staff get no today panel at all, not just an empty one.
        assertEquals(View.GONE, m.findViewById(R.id.ll_toast).getVisibility());
        StringBuilder enabled = new StringBuilder();
        for (TextView e : category(m, 0)) {
            e.performClick();
            // Disabled entries are skipped. Every enabled entry is recorded with what it opened,
            // so the label entry, which is enabled but opens only a notice, shows as null.
            enabled.append(e.isEnabled() ? e.getText() + ">" + opened(m) + " " : "");
        }
        assertEquals("商品管理>base.GoodsManage 商品分类>base.GoodsTypeActivity 客户管理>base.CustomerManage 标签打印>null ",
                enabled.toString());
        List<TextView> system = category(m, 6);
        // Entry 2 is clicked before entry 1. The first opened therefore proves that entry 2
        // started nothing, since its start would be queued first, and the null afterwards proves
        // that nothing else was started.
        system.get(2).performClick();
        system.get(1).performClick();
        assertEquals("manager.SettingActivity", opened(m));
        assertNull(opened(m));
    }

    /**
     * Each field is split at its first '=', so a value may itself contain '='. The code and the
     * logged-in phone are added to every request.
     */
    private static void post(String code, String... fields) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("code", code);
        data.put("phone", GlobalVar.current_phone);
        for (String f : fields) {
            data.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
        }
        UploadFiles.post("http://203.0.113.10:8050/tablet-sale-page.aspx", data, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theTodayPanelSumsTodaysSalesReturnsAndPosBills() throws Exception {
        LoggedIn.as("13900000303", "main303");
        Store.update(LoggedIn.server().store.account("13900000303"),
                "insert into Goods (number, name, cost_price, stock) values ('g1', '可乐', 4, 100)");
        LoggedIn.sync();
        // The bills' dt must carry today's date in the same yyyy-MM-dd form to count as today; the
        // 2001 bill must be left out of every figure.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        post("put-sale-bill", "money=30", "paymoney=30", "settleaccountid=sa001", "dt=" + today + " 09:00:00", "goodslist=g1/3/10/ ");
        post("put-sale-back", "money=10", "paymoney=10", "settleaccountid=sa001", "dt=" + today + " 11:00:00", "goodslist=g1/1/10/ ");
        post("put-sale-bill", "money=50", "paymoney=50", "settleaccountid=sa001", "dt=2001-01-01 09:00:00", "goodslist=g1/5/10/ ");
        post("put-pos-bill", "number=P303", "money=20", "settleaccountid=sa001", "dt=" + today + " 10:00:00",
                "goodslist=g1/2/10/100/4");

        BdlMainActivity m = main();
        // The panel is filled after the activity starts, so the test waits until the bill-count
        // text is non-empty before reading anything.
        LoggedIn.waitFor(() -> text(m, R.id.tv_main_billcounts).length() > 0);
        // With cost 4 and price 10: sale 3×6=18, return −1×6=−6, POS 2×6=12, so margin 24. Money
        // is 30−10+20=40, and count is 1 sale + 1 POS − 1 return = 1.
        assertEquals("今日销售毛利(元)\n24", text(m, R.id.tv_main_maoli));
        assertEquals("销售额(元)\n40", text(m, R.id.tv_main_money));
        assertEquals("销售笔数\n1", text(m, R.id.tv_main_billcounts));
        m.findViewById(R.id.ll_toast).performClick();
        assertEquals("mpcharts.ProfitForm", opened(m));

        // A POS return takes its money off the sales, as it takes its margin and its bill off
        post("put-pos-bill", "number=P304", "money=5", "model=-1", "settleaccountid=sa001", "dt=" + today + " 12:00:00",
                "goodslist=g1/1/5/100/4");
        // The panel reads its figures when the activity is built, so a new activity is needed to
        // see the POS return. The new figures are margin 24−(5−4)=23, money 40−5=35 and count
        // 1−1=0.
        BdlMainActivity again = main();
        LoggedIn.waitFor(() -> text(again, R.id.tv_main_billcounts).length() > 0);
        assertEquals("今日销售毛利(元)\n23", text(again, R.id.tv_main_maoli));
        assertEquals("销售额(元)\n35", text(again, R.id.tv_main_money));
        assertEquals("销售笔数\n0", text(again, R.id.tv_main_billcounts));
    }

    @Test
    public void titleHelpFeedbackAndBackTwice() throws Exception {
        LoggedIn.as("13900000304", "main304");
        BdlMainActivity m = main();
        // The title opens the main page in a browser through ACTION_VIEW.
        m.findViewById(R.id.tv_title).performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(GlobalVar.mainpage_url, web.getDataString());

        // Menu item ids 0, 1 and 100 (in StartTest) are picked by id, not by position.
        menu(m, 0);
        assertEquals("manager.MessageActivity", opened(m));

        menu(m, 1);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帮助(进销存，版本" + GlobalVar.versionString + ")", shadowOf(help).getTitle());
        help.findViewById(R.id.bt_copytelphone).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GlobalVar.tel, clip.getPrimaryClip().getItemAt(0).getText().toString());
        help.findViewById(R.id.iv_weixinphoto).performLongClick();
        assertEquals("manager.RewardActivity", opened(m));
        // The call permission is granted before the dialer button is pressed; the dial intent is
        // checked right after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        StartTest.press(help, AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + GlobalVar.tel, dial.getDataString());

        // The first back press only shows a toast, and the second, in the same test, finishes the
        // activity.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再点一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(m.isFinishing());
        assertEquals(2, shadowOf(m).getResultCode());
        // The default passed is true, so reading false proves the extra was set to false.
        assertFalse(shadowOf(m).getResultIntent().getBooleanExtra("clearpass", true));
    }
}
