/*
 * Tests the goods screens under Robolectric against the logged-in account: the goods list with its
 * row menu, the add and edit form, the detail, the stock summary, categories and units. Each test
 * logs in a separate phone, builds its data through the same screens a user would and reads the
 * list back through rows. It then calls LoggedIn.sync to check the app's cached GlobalVar lists. A
 * child form starts from the list's recorded intent, peeked and not taken, so save can later take
 * that same request and return the form's result. Waits go through settle and LoggedIn.waitFor
 * because requests run behind a progress dialog and finish later.
 */
package com.dalradex.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.dalradex.LoggedIn;
import com.dalradex.base.AUGoodsActivity;
import com.dalradex.base.GoodsDetail;
import com.dalradex.base.GoodsManage;
import com.dalradex.base.GoodsStocks;
import com.dalradex.base.GoodsStocksOld;
import com.dalradex.base.GoodsTypeActivity;
import com.dalradex.base.UnitActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Test
    public void addGoodsWithScannedBarcodeAndPhotoThenEditIt() throws Exception {
        LoggedIn.as("13900000401", "pw");
        GoodsManage m = start(GoodsManage.class);
        assertEquals(0, rows(m).size()); // an empty list: the first item used to throw here
        AUGoodsActivity au = openAdd(m);
        // With the camera permission granted, the scan button starts its scanner request at once
        // instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        au.findViewById(R.id.bt_scanlinecode).performClick();
        // The scanner's reply carries the code in its result extra, which the form uses as the
        // barcode.
        shadowOf(au).receiveResult(shadowOf(au).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "6901234567890"));
        pickPhoto(au);
        shadowOf(au).clickMenuItem(R.id.done_item);
        // Saving without a name is refused with a toast and the form stays open.
        assertEquals("商品名称无效", ShadowToast.getTextOfLatestToast());
        // Name, retail price 3.5, opening stock 10 and buying price 2.
        fill(au, "可口可乐", "3.5", "10", "2");
        String number = save(m, au);
        // Columns are the barcode, the name followed by ';', then retail/trade price; trade stays
        // 0 until it is set.
        assertEquals("6901234567890|可口可乐;|3.5/0.0", rows(m).get(0));
        // The photo is stored on the server under the account's phone and the goods number that
        // save returns.
        assertNotNull(LoggedIn.server().store.readFile("/photos/p13900000401/" + number + ".png"));

        // Entry 0 of the row menu opens the form for editing.
        AUGoodsActivity edit = menu(m, 0, 0, AUGoodsActivity.class);
        // The buying-price field is hidden when an existing goods is edited.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_gbuyprice).getVisibility());
        assertEquals("可口可乐", text(edit, R.id.edit_gname));
        ((EditText) edit.findViewById(R.id.edit_gpifajia)).setText("3");
        save(m, edit);
        // Only the trade price changed, to 3.
        assertEquals("6901234567890|可口可乐;|3.5/3.0", rows(m).get(0));
        LoggedIn.sync();
        // After sync the cache holds the help code derived from the name, the edited trade price
        // and the opening stock.
        assertEquals("kkkl", GlobalVar._goodsItems.get(0).helpcode);
        assertEquals(3f, GlobalVar._goodsItems.get(0).tradeprice, 0);
        assertEquals(10f, GlobalVar._goodsItems.get(0).stock, 0);
    }

    @Test
    public void listFiltersByCategoryAndSearchAndShowsStoppedGoodsRed() throws Exception {
        LoggedIn.as("13900000402", "pw");
        addType("饮料");
        GoodsManage m = start(GoodsManage.class);
        // Spinner position 1 puts 可口可乐 in 饮料, position 0 puts 薯片 in no category, and false marks
        // 薯片 stopped.
        addGoods(m, "1001", "可口可乐", "3", "1", "2", 1, true);
        addGoods(m, "1002", "薯片", "5", "1", "4", 0, false);
        LoggedIn.sync();
        // Radio 2 shows the 饮料 category, radio 1 the goods without a category, radio 0 all goods.
        pickRadio(m, 2);
        assertEquals(List.of("1001|可口可乐;|3.0/0.0"), rows(m));
        pickRadio(m, 1);
        View row = list(m).getListAdapter().getView(0, null, null);
        assertEquals("1002|薯片;|5.0/0.0", rows(m).get(0));
        // Stopped goods show their name in red.
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.tv_content2)).getCurrentTextColor());
        pickRadio(m, 0);
        assertEquals(2, rows(m).size());
        ((EditText) m.findViewById(R.id.et_querykey)).setText("sp");
        m.findViewById(R.id.bt_search).performClick();
        assertEquals(List.of("1002|薯片;|5.0/0.0"), rows(m));
    }

    @Test
    public void deleteGoodsUnlessABillUsesIt() throws Exception {
        LoggedIn.as("13900000403", "pw");
        GoodsManage m = start(GoodsManage.class);
        String used = addGoods(m, "2001", "毛巾", "9", "1", "5", 0, true);
        addGoods(m, "2002", "牙刷", "4", "1", "2", 0, true);
        // The account's own database, used to add a bill line directly.
        Connection c = LoggedIn.server().store.account("13900000403");
        Store.update(c, "create table SaleBillLines (billnumber text, gnumber text)");
        // A sale bill line naming the first goods' number makes that goods referenced.
        Store.update(c, "insert into SaleBillLines values ('xs001', ?)", used);
        // Row 0 is the referenced 毛巾; entry 1 deletes after confirmation and is refused.
        menu(m, 0, 1, null);
        confirm();
        settle();
        assertEquals("此数据有引用，不能删除!", ShadowToast.getTextOfLatestToast());
        // Row 1, 牙刷, is used nowhere, so it is deleted.
        menu(m, 1, 1, null);
        confirm();
        settle();
        assertEquals(List.of("2001|毛巾;|9.0/0.0"), rows(m));
        LoggedIn.sync();
        assertEquals("毛巾", GlobalVar._goodsItems.get(0).name);
        assertEquals(1, GlobalVar._goodsItems.size());
    }

    @Test
    public void changePricesAndState() throws Exception {
        LoggedIn.as("13900000404", "pw");
        GoodsManage m = start(GoodsManage.class);
        addGoods(m, "3001", "雪碧", "3", "1", "2", 0, true);
        // Entries 2 to 5 each ask for one price in an input dialog; a negative value is refused
        // with a toast before any request.
        menu(m, 0, 2, null);
        input("-1");
        assertEquals("输入数据必须大于等于0", ShadowToast.getTextOfLatestToast());
        // In menu order these set the retail, trade, buying and cost prices.
        String[] values = {"4.5", "4", "2.2", "2.1"};
        for (int i = 0; i < 4; i++) {
            menu(m, 0, 2 + i, null);
            input(values[i]);
            settle();
        }
        // Entry 6 switches the state after confirmation; the goods was on, so it becomes stopped
        // (state 0) and its prices turn red.
        menu(m, 0, 6, null);
        confirm();
        settle();
        View row = list(m).getListAdapter().getView(0, null, null);
        assertEquals("4.5/4.0", ((TextView) row.findViewById(R.id.tv_content3)).getText().toString());
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.tv_content3)).getCurrentTextColor());
        LoggedIn.sync();
        assertEquals(2.2f, GlobalVar._goodsItems.get(0).buying_price, 0.001);
        assertEquals(2.1f, GlobalVar._goodsItems.get(0).cost_price, 0.001);
        assertEquals(4.5f, GlobalVar._goodsItems.get(0).retailprice, 0.001);
        assertEquals(0, GlobalVar._goodsItems.get(0).state);
    }

    @Test
    public void detailShowsStoredPhotoAndData() throws Exception {
        LoggedIn.as("13900000405", "pw");
        GoodsManage m = start(GoodsManage.class);
        AUGoodsActivity au = openAdd(m);
        pickPhoto(au);
        ((EditText) au.findViewById(R.id.edit_gbarcode)).setText("4001");
        ((EditText) au.findViewById(R.id.edit_gunit)).setText("瓶");
        fill(au, "矿泉水", "2", "24", "1");
        save(m, au);
        LoggedIn.sync();
        // Entry 7 opens the detail screen with a plain start rather than for a result.
        GoodsDetail d = menu(m, 0, 7, GoodsDetail.class);
        ImageView photo = d.findViewById(R.id.iv_goodsphoto);
        // The photo appears only after the screen has opened, so it is awaited.
        LoggedIn.waitFor(() -> photo.getDrawable() != null);
        String details = text(d, R.id.tv_details);
        // Lines show the name, help code, unit and stock, each ending in a newline.
        assertTrue(details, details.contains("商品名称：矿泉水\n助记码：kqs\n"));
        assertTrue(details, details.contains("单位：瓶\n") && details.contains("当前库存：24.0\n"));
    }

    @Test
    public void stocksHideZeroSortFilterAndTotals() throws Exception {
        LoggedIn.as("13900000406", "pw");
        addType("日用");
        GoodsManage m = start(GoodsManage.class);
        // Stocks 0, 5 and 2 at buying prices 1, 2 and 3 give a quantity of 7 and a value of 0·1 +
        // 5·2 + 2·3 = 16.
        addGoods(m, "5001", "肥皂", "3", "0", "1", 0, true);
        addGoods(m, "5002", "洗发水", "20", "5", "2", 1, true);
        addGoods(m, "5003", "牙膏", "8", "2", "3", 0, true);
        LoggedIn.sync();
        GoodsStocks s = start(GoodsStocks.class);
        assertEquals("商品数量：3；库存总量：7；库存总金额：16", text(s, R.id.tv_total));
        ((CheckBox) s.findViewById(R.id.ck_hidezerostock)).performClick();
        s.findViewById(R.id.rb_upsort).performClick();
        assertEquals("商品数量：2；库存总量：7；库存总金额：16", text(s, R.id.tv_total));
        // Ascending by stock puts 2 before 5; the third column shows the stock.
        assertEquals(List.of("5003|牙膏;|2 ", "5002|洗发水;|5 "), rows(s));
        s.findViewById(R.id.rb_downsort).performClick();
        assertEquals(List.of("5002|洗发水;|5 ", "5003|牙膏;|2 "), rows(s));
        // Radio 2 is the 日用 category, holding only 洗发水: 5 in stock worth 5·2 = 10.
        pickRadio(s, 2);
        assertEquals("商品数量：1；库存总量：5；库存总金额：10", text(s, R.id.tv_total));
        assertEquals(1, rows(s).size());
        // A new screen starts with no filter, sort or hiding, so 肥皂 comes first again.
        GoodsStocks again = start(GoodsStocks.class);
        assertEquals("商品数量：3；库存总量：7；库存总金额：16", text(again, R.id.tv_total));
        assertTrue(rows(again).get(0).startsWith("5001|"));

        CountDownLatch hold = new CountDownLatch(1);  // the older stock screen is left before its load finishes
        // This task occupies the serial executor, so the old screen's load queues behind it and
        // cannot run before the screen is destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        Robolectric.buildActivity(GoodsStocksOld.class, new Intent()).setup().pause().stop().destroy();
        // Releasing the latch lets the queued load run after its screen is gone.
        hold.countDown();
        AtomicBoolean loaded = new AtomicBoolean();
        // The serial executor runs tasks in order, so once this marker has run, the old load has
        // finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        LoggedIn.waitFor(loaded::get);
        // Runs the load's completion on the main thread against the destroyed screen; the test
        // passes if nothing throws.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void categoriesAddRenameAndDeleteUnlessInUse() throws Exception {
        LoggedIn.as("13900000407", "pw");
        GoodsTypeActivity t = addType("饮料");
        addType(t, "零食");
        // An empty name adds nothing, so two categories remain.
        addType(t, "");
        assertEquals(2, t.getListAdapter().getCount());
        GoodsManage m = start(GoodsManage.class);
        // Spinner position 1 puts 可乐 in the first category, 饮料.
        addGoods(m, "6001", "可乐", "3", "1", "2", 1, true);
        // Entry 0 renames 零食 to 食品.
        shadowOf(t.getListView()).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        typeIn("食品");
        settle();
        assertEquals("食品", t.getListAdapter().getItem(1));
        // Deleting 饮料 is refused while 可乐 uses it.
        shadowOf(t.getListView()).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        settle();
        assertEquals("此分类有引用，请先删除其下的所有商品!", ShadowToast.getTextOfLatestToast());
        // 食品 holds no goods, so it is deleted.
        shadowOf(t.getListView()).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        settle();
        LoggedIn.sync();
        assertEquals(1, GlobalVar._gtypesItems.size());
        assertEquals("饮料", GlobalVar._gtypesItems.get(0).name);
        // The goods still points at 饮料's number.
        assertEquals(GlobalVar._gtypesItems.get(0).number, GlobalVar._goodsItems.get(0).gtnumber);
    }

    @Test
    public void unitsAddRenameDeleteAndChooseInGoodsForm() throws Exception {
        LoggedIn.as("13900000408", "pw");
        UnitActivity u = start(UnitActivity.class);
        // The second 个 is a duplicate, so its save fails with a toast.
        for (String name : new String[] {"个", "箱", "个"}) {
            shadowOf(u).clickMenuItem(R.id.addtion_item);
            typeIn(name);
            settle();
        }
        assertEquals("数据保存失败?", ShadowToast.getTextOfLatestToast());
        // 箱 is renamed 盒, then 个 is deleted, leaving 盒 alone.
        shadowOf(u.getListView()).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        typeIn("盒");
        settle();
        assertEquals("盒", u.getListAdapter().getItem(1));
        shadowOf(u.getListView()).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        settle();
        LoggedIn.sync();
        assertEquals(1, GlobalVar._unitItems.size());
        assertEquals("盒", GlobalVar._unitItems.get(0).name);
        AUGoodsActivity au = start(AUGoodsActivity.class);
        // The unit chooser lists the synced units, and picking the first fills the unit field.
        au.findViewById(R.id.bt_chooseunit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("盒", text(au, R.id.edit_gunit));
    }

    // ---- helpers: each step as a user takes it ----

    private static <T extends Activity> T start(Class<T> screen) {
        // An explicit intent naming the screen itself.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static GoodsTypeActivity addType(String name) {
        GoodsTypeActivity t = start(GoodsTypeActivity.class);
        addType(t, name);
        return t;
    }

    private static void addType(GoodsTypeActivity t, String name) {
        shadowOf(t).clickMenuItem(R.id.addtion_item);
        typeIn(name);
        settle();
    }

    /** Waits until the screen's request has come back (its progress dialog is gone). */
    private static void settle() {
        // The latest dialog is the progress dialog the request shows; once it is hidden, the reply
        // has been handled.
        LoggedIn.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void typeIn(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        click(d);
    }

    private static void input(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_data)).setText(text);
        click(d);
    }

    private static void confirm() {
        click(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    private static void click(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AUGoodsActivity openAdd(GoodsManage m) {
        shadowOf(m).clickMenuItem(R.id.addtion_item);
        // Peeking leaves the request recorded, so save can take it when returning the result.
        return Robolectric.buildActivity(AUGoodsActivity.class, shadowOf(m).peekNextStartedActivityForResult().intent)
                .setup().get();
    }

    private static void fill(Activity au, String name, String retail, String stock, String buy) {
        ((EditText) au.findViewById(R.id.edit_gname)).setText(name);
        ((EditText) au.findViewById(R.id.edit_glingshoujia)).setText(retail);
        ((EditText) au.findViewById(R.id.edit_gbeginkuchun)).setText(stock);
        ((EditText) au.findViewById(R.id.edit_gjinghuojia)).setText(buy);
    }

    private static String addGoods(GoodsManage m, String barcode, String name, String retail, String stock,
            String buy, int type, boolean on) {
        AUGoodsActivity au = openAdd(m);
        ((EditText) au.findViewById(R.id.edit_gbarcode)).setText(barcode);
        fill(au, name, retail, stock, buy);
        ((Spinner) au.findViewById(R.id.sp_gtype)).setSelection(type);
        ((CheckBox) au.findViewById(R.id.cb_gstate)).setChecked(on);
        return save(m, au);
    }

    /** Saves the goods form and hands its result back to the list that started it. */
    private static String save(GoodsManage m, AUGoodsActivity au) {
        shadowOf(au).clickMenuItem(R.id.done_item);
        // The form finishes only after its save reply has arrived.
        LoggedIn.waitFor(au::isFinishing);
        Intent result = shadowOf(au).getResultIntent();
        // Takes the request that openAdd or menu peeked, so each save answers exactly one opened
        // form.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, shadowOf(au).getResultCode(),
                result);
        // The goodsnumber extra carries the saved goods' number.
        return result.getStringExtra("goodsnumber");
    }

    /** Taps a row of the goods list and picks an entry of its menu; opens the screen that entry starts. */
    private static <T extends Activity> T menu(GoodsManage m, int row, int which, Class<T> opens) {
        ListFragment f = list(m);
        f.getListView().performItemClick(f.getListAdapter().getView(row, null, null), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        if (opens == null) {
            return null;
        }
        // The detail screen is started plainly and the editor for a result; peeking keeps the
        // editor's request for save.
        Intent next = opens == GoodsDetail.class ? shadowOf(m).getNextStartedActivity()
                : shadowOf(m).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(opens, next).setup().get();
    }

    /** Chooses a photo in the album: a picture file the media store points to, as the picker returns it. */
    private static void pickPhoto(AUGoodsActivity au) throws Exception {
        // A real 64×48 PNG, so decoding the picked file yields a drawable.
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // The media provider answers any query with one row whose _data column holds the file
        // path, from which the form finds the picture.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {"_data"});
                c.addRow(new Object[] {png.getPath()});
                return c;
            }
            public String getType(Uri uri) { return "image/png"; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        // The pick runs with an external storage directory present.
        ShadowEnvironment.addExternalDir("sdcard");
        au.findViewById(R.id.iv_gphoto).performClick();
        // Returns a media content URI as a gallery pick would; the provider above resolves it to
        // the file.
        shadowOf(au).receiveResult(shadowOf(au).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertNotNull(((ImageView) au.findViewById(R.id.iv_gphoto)).getDrawable());
    }

    private static void pickRadio(FragmentActivity a, int index) {
        ((RadioGroup) a.findViewById(R.id.rg_projects)).getChildAt(index).performClick();
    }

    private static ListFragment list(FragmentActivity a) {
        LoggedIn.waitFor(() -> {
            // The list fragment and its adapter appear only after the screen's load, so both are
            // awaited.
            ListFragment f = (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
            return f != null && f.getListAdapter() != null;
        });
        return (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
    }

    /** The list's goods rows as "column1|column2|column3". */
    private static List<String> rows(FragmentActivity a) {
        ListAdapter adapter = list(a).getListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            // The tagged load-more row is skipped, so counts and indexes cover goods only.
            if (!"loadmore".equals(v.getTag())) {
                rows.add(text(v, R.id.tv_content1) + "|" + text(v, R.id.tv_content2) + "|" + text(v, R.id.tv_content3));
            }
        }
        return rows;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
