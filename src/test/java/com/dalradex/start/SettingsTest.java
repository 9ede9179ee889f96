/*
 * Drives SettingActivity's four pages (company details, print supplement, POS settle account and
 * data clearing) by checking a radio button, typing values and pressing the page's button. After
 * each action the test waits for the result dialog, then checks GlobalVar and, through Store
 * queries on the account's server connection, the stored rows. The logo test feeds a picked image
 * through a content provider registered for the media authority.
 */
package com.dalradex.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.manager.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;

import javax.imageio.ImageIO;

import standin.Store;

/** System settings: company details and logo, print supplement, POS settle account, clearing data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same number goes to RadioGroup.check, which takes a child id, and indexes the array of
     * each page's button. So pages are numbered 0 to 3, and the wait ends once the chosen page's
     * button has been added.
     */
    private static SettingActivity open(int page) {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
        ((RadioGroup) a.findViewById(R.id.rgChannel)).check(page);
        LoggedIn.waitFor(() -> a.findViewById(new int[] {R.id.bt_subject_save, R.id.bt_printinfo_save,
                R.id.bt_possettle_save, R.id.bt_cleardata_businees}[page]) != null);
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the dialog a save shows once its progress dialog is gone. */
    private static String answer() {
        // A save first shows a ProgressDialog, which is itself an AlertDialog. The latest dialog
        // is read only once it is no longer a progress dialog.
        LoggedIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Connection store(String phone) throws Exception {
        return LoggedIn.server().store.account(phone);
    }

    private static Object subject(String phone, String column) throws Exception {
        // The column name goes into the SQL text, so it must be a plain column of Subject; the
        // value comes from the first row.
        return Store.first(store(phone), "select " + column + " from Subject").get(column);
    }

    @Test
    public void savesTheCompanyDetailsWithALogoAndShowsTheLogoBack() throws Exception {
        LoggedIn.as("13600000101", "set101");
        SettingActivity a = open(0);

        // A real 40×30 PNG, so the screen has actual image bytes to load and compress.
        File png = File.createTempFile("logo", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Any query on the media authority returns one row whose _data is the temp file's path, so
        // a picked content URI resolves to that file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
                MatrixCursor c = new MatrixCursor(new String[] {"_data"});
                c.addRow(new Object[] {png.getPath()});
                return c;
            }
            public String getType(Uri uri) { return "image/png"; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] args) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] args) { return 0; }
        });
        // Adds an external storage directory, which GlobalVar.getExternalStorageUri needs for the
        // compressed copy read back below.
        ShadowEnvironment.addExternalDir("sdcard");
        a.findViewById(R.id.iv_sub_logo).performClick();
        // Answers the picker the logo click started with a content URI under the registered
        // authority.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        type(a, R.id.edit_sub_name, "河西商行");
        type(a, R.id.edit_sub_phone, "0871-6600101");
        type(a, R.id.edit_sub_address, "河西路1号");
        type(a, R.id.edit_sub_url, "shop.example");
        a.findViewById(R.id.bt_subject_save).performClick();
        assertEquals("保存成功!", answer());
        assertEquals("河西商行", GlobalVar.getCorporateName());

        // The compressed copy left on external storage must match, byte for byte, what the server
        // stored as the account's logo.
        byte[] sent = Files.readAllBytes(new File(GlobalVar.getExternalStorageUri(), "swy_compress_imag.jpg").toPath());
        assertArrayEquals(sent, LoggedIn.server().store.readFile("photos/p13600000101/logo.png"));
        // Clearing the subject before syncing proves that address and phone come back from the
        // server, not from memory.
        GlobalVar._subjectItem.clear();
        LoggedIn.sync();
        assertEquals("河西路1号", GlobalVar._subjectItem.ztaddress);
        assertEquals("0871-6600101", GlobalVar._subjectItem.ztphone);

        SettingActivity again = open(0);
        assertEquals("河西商行", ((EditText) again.findViewById(R.id.edit_sub_name)).getText().toString());
        // The logo loads after the page opens, so the test waits for the drawable.
        LoggedIn.waitFor(() -> ((ImageView) again.findViewById(R.id.iv_sub_logo)).getDrawable() != null);
    }

    @Test
    public void savesThePrintSupplementAndThePosSettleAccount() throws Exception {
        LoggedIn.as("13600000102", "set102");
        // A second settle account, added before the pages load; it shows at position 1 of the
        // spinner.
        Store.update(store("13600000102"), "insert into SettleAccounts (number, name) values ('sa002', '银行卡')");
        LoggedIn.sync();
        SettingActivity a = open(1);
        type(a, R.id.et_printinfo_content, "谢谢惠顾，欢迎再来");
        a.findViewById(R.id.bt_printinfo_save).performClick();
        assertEquals("保存成功!", answer());
        assertEquals("谢谢惠顾，欢迎再来", subject("13600000102", "supplement"));
        assertEquals("谢谢惠顾，欢迎再来", GlobalVar.getBillPrintSupplyInfo());

        SettingActivity b = open(2);
        Spinner accounts = b.findViewById(R.id.sp_possettle_account);
        assertEquals(0, accounts.getSelectedItemPosition());
        accounts.setSelection(1);
        b.findViewById(R.id.bt_possettle_save).performClick();
        assertEquals("保存成功!", answer());
        assertEquals("sa002", subject("13600000102", "settleaccountid"));
        LoggedIn.sync();
        // After a sync a freshly opened page preselects the saved account.
        assertEquals(1, ((Spinner) open(2).findViewById(R.id.sp_possettle_account)).getSelectedItemPosition());
    }

    /**
     * Each clear button asks for the login password in a dialog before it does anything.
     */
    private static void clear(int button, String password) {
        SettingActivity a = open(3);
        a.findViewById(button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.et_loginpass)).setText(password);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static long count(Connection c, String table) throws Exception {
        // count(*) is read as a Number, because the driver's value type is not fixed here.
        return ((Number) Store.first(c, "select count(*) as n from " + table).get("n")).longValue();
    }

    @Test
    public void clearsDataOnlyWithTheOwnersPassword() throws Exception {
        String phone = "13600000103";
        LoggedIn.as(phone, "set103");
        Connection c = store(phone);
        Store.update(c, "insert into SaleBills (number, money, dt) values ('XS1', 30, datetime('now'))");
        Store.update(c, "insert into BillLines (billnumber, goodsnumber, count) values ('XS1', 'g1', 3)");
        Store.update(c, "insert into PosBills (number, goodslist, money, dt) values ('P1', '', 12, datetime('now'))");
        Store.update(c, "insert into Goods (number, name) values ('g1', '可乐')");

        clear(R.id.bt_cleardata_businees, "wrong");
        // A wrong password shows an error toast and deletes nothing.
        LoggedIn.waitFor(() -> "失败?error//password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(c, "SaleBills"));

        clear(R.id.bt_cleardata_businees, "set103");
        assertEquals("清除成功!", answer());
        // The business clear empties sale bills and their lines but keeps POS bills, giving 0 0 1.
        assertEquals("0 0 1", count(c, "SaleBills") + " " + count(c, "BillLines") + " " + count(c, "PosBills"));

        clear(R.id.bt_cleardata_pos, "set103");
        assertEquals("清除成功!", answer());
        // The POS clear empties only POS bills; goods stay.
        assertEquals("0 1", count(c, "PosBills") + " " + count(c, "Goods"));

        clear(R.id.bt_cleardata_reset, "set103");
        assertEquals("清除成功!", answer());
        // The connection is fetched again after the reset before the account's data is read.
        c = store(phone);
        assertEquals(0, count(c, "Goods"));
        // After the reset only the default settle account is left, while the login row in the
        // accounts database keeps its phone and password.
        assertEquals("现金", Store.first(c, "select name from SettleAccounts").get("name"));
        assertNotNull(Store.first(LoggedIn.server().store.accounts(), "select * from Users where phone=? and password=?",
                phone, "set103"));
    }
}
