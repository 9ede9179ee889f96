/*
 * Drives the member screens end to end under Robolectric: member types, member records, top-ups,
 * points, clearing records, each member's water list and the statistics reports. Each test logs in
 * with a phone number no other test uses. It seeds data either through the screens or by posting
 * requests straight to the member page, then reads back list rows, cells, toasts and dialog
 * fields. Every screen step is followed by settle(), which waits for the background tasks counted
 * in countTasks and for the main looper, so assertions see the results the screens post back.
 */
package com.dalradex.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.hy.HuiyuanActivity;
import com.dalradex.hy.HuiyuanManage;
import com.dalradex.hy.HuiyuanTongjiMonthsReports;
import com.dalradex.hy.HuiyuanTongjiReports;
import com.dalradex.hy.HuiyuanTongjiWaterReports;
import com.dalradex.hy.HuiyuanTypeActivity;
import com.dalradex.hy.HyPersonnelWaterActivity;
import com.dalradex.inventory.R;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.server.WebPostAndroidWorker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * One worker thread, shared by every test, so the screens' tasks run one at a time in the
     * order they are submitted.
     */
    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();
    /**
     * Tasks handed to the executor and not yet finished; settle() waits for this to reach zero.
     */
    private static final AtomicInteger pending = new AtomicInteger();

    @Test
    public void memberTypesAreAddedEditedDeletedAndRebateAboveHundredRefused() throws Exception {
        LoggedIn.as("13920000001", "pw");
        HuiyuanManage manage = manage();
        assertFalse(manage.isFinishing());
        HuiyuanTypeActivity types = next(manage, R.id.bt_huiyuanfenlei);
        shadowOf(types).clickMenuItem(R.id.addtion_item);
        // A rebate of 90 is accepted and the type appears as the only row.
        ok(fill(dialog(), R.id.et_hytypename, "金卡", R.id.et_hytyperebate, "90", R.id.et_hytypescore, "10"));
        shadowOf(types).clickMenuItem(R.id.addtion_item);
        // A rebate of 101 is refused, so the list still holds only the first type, as the next
        // assertion shows.
        ok(fill(dialog(), R.id.et_hytypename, "银卡", R.id.et_hytyperebate, "101", R.id.et_hytypescore, "10"));
        assertEquals("[金卡, 90%, 10元积一分]", rows(types.getListView()));

        // Tapping a row opens its menu; item 0 edits the type, and only the rebate field is
        // changed, from 90 to 80.
        types.getListView().performItemClick(null, 0, 0);
        shadowOf(dialog()).clickOnItem(0);
        ok(fill(dialog(), R.id.et_hytyperebate, "80"));
        assertEquals("[金卡, 80%, 10元积一分]", rows(types.getListView()));
        // Item 1 deletes; the positive button of the dialog that follows confirms it, leaving an
        // empty list.
        types.getListView().performItemClick(null, 0, 0);
        shadowOf(dialog()).clickOnItem(1);
        ok(dialog());
        assertEquals("[]", rows(types.getListView()));
    }

    @Test
    public void membersNeedATypeAndAreAddedSearchedEditedDeleted() throws Exception {
        LoggedIn.as("13920000002", "pw");
        HuiyuanManage manage = manage();
        HuiyuanActivity list = next(manage, R.id.bt_huiyuandangan);
        shadowOf(list).clickMenuItem(R.id.addtion_item);
        // With no member type yet, adding a member is refused with a toast before any dialog is
        // filled.
        assertEquals("请先添加一个会员分类!", ShadowToast.getTextOfLatestToast());

        // The type is posted straight to the member page, and the list screen is opened again from
        // the manage screen before adding.
        post("insert-hytype&name=金卡&rebate=90&score=10&info=");
        list = next(manage, R.id.bt_huiyuandangan);
        shadowOf(list).clickMenuItem(R.id.addtion_item);
        ok(fill(dialog(), R.id.et_huiyuanname, "张三", R.id.et_huiyuancardnumber, "1001"));
        shadowOf(list).clickMenuItem(R.id.addtion_item);
        ok(fill(dialog(), R.id.et_huiyuanname, "李四", R.id.et_huiyuanphone, "13800001111"));
        ListView lv = list.findViewById(R.id.list_view);
        // Each row shows name, type, then card number or phone, then points/balance; the second
        // member, entered without a card number, shows its phone there.
        assertEquals("[张三, 金卡, 1001 ---> 0/0.0, 李四, 金卡, 13800001111 ---> 0/0.0]", rows(lv));

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("1001", false);
        settle();
        assertEquals("[张三, 金卡, 1001 ---> 0/0.0]", rows(lv));
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("", false);
        settle();
        // Job 6 on row 1 renames the second member; job 7 on row 0 deletes the first after
        // confirmation.
        menu(list, 1, 6);
        ok(fill(dialog(), R.id.et_huiyuanname, "李小四"));
        menu(list, 0, 7);
        ok(dialog());
        assertEquals("[李小四, 金卡, 13800001111 ---> 0/0.0]", rows(lv));
    }

    @Test
    public void topUpAddsTheGiftToTheBalanceAndMovesTheSettleAccount() throws Exception {
        LoggedIn.as("13920000003", "pw");
        seed();
        GlobalVar.jabberserver = new MultiJabberServer(RuntimeEnvironment.getApplication());
        HuiyuanActivity list = next(manage(), R.id.bt_huiyuandangan);
        // Job 1 is a top-up: the first member pays 100 with a gift of 20, the second pays 50 with
        // none.
        menu(list, 0, 1);
        ok(fill(dialog(), R.id.et_chongzhimoneys, "100", R.id.et_chongzhizhengsong, "20"));
        menu(list, 1, 1);
        ok(fill(dialog(), R.id.et_chongzhimoneys, "50"));
        // Balances include the gift: 100 + 20 = 120 for the first member, 50 for the second.
        assertEquals("[张三, 金卡, 1001 ---> 0/120.0, 李四, 金卡, 1002 ---> 0/50.0]", rows(list.findViewById(R.id.list_view)));
        // After syncing, the first settle account holds 150, the 100 + 50 actually paid; the 20
        // gift does not reach it.
        LoggedIn.sync();
        assertEquals(150f, GlobalVar._settleaccountslist.get(0).money, 0.001);
    }

    @Test
    public void pointsAreAddedTakenAndRedeemedButNotBeyondWhatTheMemberHas() throws Exception {
        LoggedIn.as("13920000004", "pw");
        seed();
        HuiyuanActivity list = next(manage(), R.id.bt_huiyuandangan);
        // Job 2 changes points and adds by default, so 50 are added; with rb_jianscores checked,
        // 10 are then taken, leaving 40.
        menu(list, 0, 2);
        ok(fill(dialog(), R.id.et_jifenscores, "50"));
        menu(list, 0, 2);
        AlertDialog take = fill(dialog(), R.id.et_jifenscores, "10");
        ((RadioButton) take.findViewById(R.id.rb_jianscores)).setChecked(true);
        ok(take);
        // Job 4 redeems: 100 is more than the 40 held and is refused with a toast; 30 then goes
        // through, leaving 10.
        menu(list, 0, 4);
        ok(fill(dialog(), R.id.et_duihuanscores, "100"));
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        menu(list, 0, 4);
        ok(fill(dialog(), R.id.et_duihuanscores, "30", R.id.et_duihuaninfo, "毛巾+1"));
        assertEquals("[张三, 金卡, 1001 ---> 10/0.0, 李四, 金卡, 1002 ---> 0/0.0]", rows(list.findViewById(R.id.list_view)));
        // The redemption's note is stored on the member's first water record.
        assertEquals("毛巾+1", post("query-huiyuan-waters&huiyuanid=1").getJSONArray("waters").getJSONObject(0).getString("info"));
    }

    @Test
    public void clearingARecordNeedsTheOwnersPassword() throws Exception {
        // The owner password holds '+' and '&', which carry meaning in form-encoded requests; the
        // first attempt below, "pw 55", is what '+' reads as after form decoding, and it must be
        // refused.
        LoggedIn.as("13920000005", "pw+55&02");
        seed();
        // The first member gets 100 and the second gets 30, both posted straight to the member
        // page.
        post("huiyuan-chongzhi-settleaccount&huiyuanid=1&money=100&songmoney=0&settleaccountid=sa001");
        post("huiyuan-chongzhi-settleaccount&huiyuanid=2&money=30&songmoney=0&settleaccountid=sa001");
        HuiyuanActivity list = next(manage(), R.id.bt_huiyuandangan);
        // Job 5 asks for the login password, then the positive button of the next dialog is
        // pressed; the wrong attempt shows a toast and the exact one clears the record.
        for (String password : new String[] {"pw 55", "pw+55&02"}) {
            menu(list, 0, 5);
            ok(fill(dialog(), R.id.et_loginpass, password));
            ok(dialog());
        }
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("密码错误"));
        // Only the first member is cleared: balance back to 0 and no water records left, while the
        // second keeps 30.
        assertEquals("[张三, 金卡, 1001 ---> 0/0.0, 李四, 金卡, 1002 ---> 0/30.0]", rows(list.findViewById(R.id.list_view)));
        assertEquals(0, post("query-huiyuan-waters&huiyuanid=1").getJSONArray("waters").length());
    }

    @Test
    public void oneMembersWaterListShowsOneKindWithItsTotal() throws Exception {
        LoggedIn.as("13920000006", "pw");
        seed();
        post("huiyuan-chongzhi-settleaccount&huiyuanid=1&money=100&songmoney=20&settleaccountid=sa001");
        post("huiyuan-chongzhi-settleaccount&huiyuanid=2&money=70&songmoney=0&settleaccountid=sa001");
        post("huiyuan-chongjifen&huiyuanid=1&isjia=1&jifen=40");
        post("huiyuan-duihuanjifen&huiyuanid=1&jifen=15&info=");
        HuiyuanActivity list = next(manage(), R.id.bt_huiyuandangan);
        // Job 3 opens the member's own water list screen, which starts on top-ups.
        menu(list, 0, 3);
        HyPersonnelWaterActivity waters = start(shadowOf(list).getNextStartedActivity());
        ListView lv = waters.findViewById(R.id.billlistview);
        assertEquals("充值流水表", waters.getTitle());
        // The row at position 2 carries the total, 120.00, from 100 paid plus the 20 gift.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("120.00", cell(lv, 2, "data"));

        // The kinds menu switches the list; item id 2 selects points, renaming the middle column
        // and listing the redemption and the addition.
        shadowOf(waters).clickMenuItem(R.id.gotowaters_item);
        PopupMenu kinds = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(kinds).getOnMenuItemClickListener().onMenuItemClick(kinds.getMenu().findItem(2));
        settle();
        assertEquals("积分", ((TextView) waters.findViewById(R.id.tv_chongzhimiddlename)).getText().toString());
        assertEquals("减积分(兑换)", cell(lv, 0, "magic"));
        assertEquals("充积分", cell(lv, 1, "magic"));
        assertEquals("25.00", cell(lv, 2, "data")); // 40 added, 15 redeemed
    }

    @Test
    public void statisticsAddUpTheRangeAndTheMonth() throws Exception {
        LoggedIn.as("13920000007", "pw");
        movements();
        HuiyuanManage manage = manage();
        // Report item 0 covers a date range: 2 members registered, top-ups 100 + 20 + 50 = 170,
        // points added 30 + 10 = 40, taken 10, redeemed 5.
        HuiyuanTongjiReports range = report(manage, 0);
        assertEquals("2", text(range, R.id.tv_hytr_registercounts));
        assertEquals("170.0", text(range, R.id.tv_hytr_chongzhiheji));
        assertEquals("40.0", text(range, R.id.tv_hytr_jiajifenheji));
        assertEquals("10.0", text(range, R.id.tv_hytr_jianjifenheji));
        assertEquals("5.0", text(range, R.id.tv_hytr_duihuanjifenheji));

        // Report item 1 lists months; the dialog for the first month shows the same 170 in top-ups
        // and 2 registrations.
        HuiyuanTongjiMonthsReports months = report(manage, 1);
        months.getListView().performItemClick(null, 0, 0);
        settle();
        AlertDialog month = dialog();
        assertEquals("170.0", ((TextView) month.findViewById(R.id.tv_hytr_chongzhiheji)).getText().toString());
        assertEquals("2", ((TextView) month.findViewById(R.id.tv_hytr_registercounts)).getText().toString());
    }

    @Test
    public void waterReportsListEachMovementOfTheirKindOverTheRange() throws Exception {
        LoggedIn.as("13920000008", "pw");
        movements();
        HuiyuanManage manage = manage();
        // Report item 2 lists top-ups one per row, with the gift as its own row, then a total row.
        HuiyuanTongjiWaterReports topups = report(manage, 2);
        assertEquals("充值流水明细", topups.getTitle());
        ListView lv = topups.findViewById(R.id.huiyuanlistview);
        assertEquals("张三 100.0, 张三 20.0, 李四 50.0, 合计: 170.0", members(lv));

        // Report item 4 lists point movements with their sign: 30 + 10 - 10 - 5 = 25.
        HuiyuanTongjiWaterReports points = report(manage, 4);
        lv = points.findViewById(R.id.huiyuanlistview);
        assertEquals("张三 30.0, 李四 10.0, 李四 -10.0, 张三 -5.0, 合计: 25.0", members(lv));
        // Choosing the yesterday range leaves only the total row at 0.0, since every movement was
        // posted during the test.
        shadowOf(points).clickMenuItem(R.id.choosereports_item);
        PopupMenu ranges = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(ranges).getOnMenuItemClickListener().onMenuItemClick(ranges.getMenu().findItem(R.id.query_yesterday));
        settle();
        assertEquals("合计: 0.0", members(points.findViewById(R.id.huiyuanlistview)));
    }

    // Two members of one type, as the member screens write them.
    private static void seed() throws Exception {
        post("insert-hytype&name=金卡&rebate=90&score=10&info=");
        post("insert-huiyuan&name=张三&cardnumber=1001&hyphone=&sex=0&birthday=&hytypeid=1&info=");
        post("insert-huiyuan&name=李四&cardnumber=1002&hyphone=&sex=1&birthday=&hytypeid=1&info=");
    }

    /**
     * Seeds the shared movements for the statistics and water-report tests: the first member pays
     * 100 with a 20 gift, gains 30 points and redeems 5; the second pays 50, gains 10 points and
     * loses 10.
     */
    private static void movements() throws Exception {
        seed();
        post("huiyuan-chongzhi-settleaccount&huiyuanid=1&money=100&songmoney=20&settleaccountid=sa001");
        post("huiyuan-chongzhi-settleaccount&huiyuanid=2&money=50&songmoney=0&settleaccountid=sa001");
        post("huiyuan-chongjifen&huiyuanid=1&isjia=1&jifen=30");
        post("huiyuan-chongjifen&huiyuanid=2&isjia=1&jifen=10");
        post("huiyuan-chongjifen&huiyuanid=2&isjia=0&jifen=10");
        post("huiyuan-duihuanjifen&huiyuanid=1&jifen=5&info=");
    }

    /**
     * Sends a member-page request on the test thread by calling doInBackground directly, appends
     * the logged-in phone and parses the answer as JSON; request is the code value followed by its
     * own &-joined parameters.
     */
    private static JSONObject post(String request) throws Exception {
        return new JSONObject(WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_huiyuanpage,
                "code=" + request + "&phone=" + GlobalVar.current_phone));
    }

    private static HuiyuanManage manage() {
        return start(new Intent(RuntimeEnvironment.getApplication(), HuiyuanManage.class));
    }

    /**
     * Resolves the activity class from the intent's component name, so it works for any intent a
     * screen started; setup() brings it to resumed and settle() lets its loading tasks finish. An
     * unknown class fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(c, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks a button on the current screen and starts whatever activity that click asked for.
     */
    private static <T extends Activity> T next(Activity from, int button) {
        from.findViewById(button).performClick();
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * The reports button shows a chooser dialog; kind is the position of the item clicked there.
     */
    private static <T extends Activity> T report(HuiyuanManage manage, int kind) {
        manage.findViewById(R.id.bt_huiyuanreports).performClick();
        shadowOf(dialog()).clickOnItem(kind);
        return start(shadowOf(manage).getNextStartedActivity());
    }

    // A member's row, then one job of its menu.
    private static void menu(HuiyuanActivity list, int row, int job) {
        ((ListView) list.findViewById(R.id.list_view)).performItemClick(null, row, 0);
        // The row tap opens a menu dialog; job is the position of the item clicked there.
        shadowOf(dialog()).clickOnItem(job);
        settle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Expects view ids and texts in pairs; each id must name an EditText inside the dialog.
     */
    private static AlertDialog fill(AlertDialog dialog, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        return dialog;
    }

    /**
     * Presses the positive button, then waits for any task the press started.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The screens' background tasks run one at a time, counted till their results are posted. */
    @Before
    public void countTasks() {
        // Each AsyncTask the screens execute is counted before it is queued, so settle() cannot
        // see zero between submission and start; the finally block lowers the count even when the
        // task throws, so settle() still ends.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            TASKS.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    private static void settle() {
        // Both conditions are needed: a finished task may still have its result waiting on the
        // main looper, and handling a result may start another task.
        LoggedIn.waitFor(() -> pending.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Joins each adapter item's toString inside brackets, so list assertions compare the fields as
     * the row objects render them.
     */
    private static String rows(ListView lv) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(lv.getAdapter().getItem(i));
        }
        return sb.append("]").toString();
    }

    /**
     * For adapters whose items are maps; a missing key fails with a NullPointerException.
     */
    private static String cell(ListView lv, int row, String key) {
        return ((Map<?, ?>) lv.getAdapter().getItem(row)).get(key).toString();
    }

    /**
     * Renders each row as "name data", joined with commas; the water reports' total row carries
     * its label in name.
     */
    private static String members(ListView lv) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i > 0 ? ", " : "").append(cell(lv, i, "name")).append(" ").append(cell(lv, i, "data"));
        }
        return sb.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
