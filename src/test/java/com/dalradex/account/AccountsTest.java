package com.dalradex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.FoundPassActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.RegisterActivity;
import com.dalradex.cnetinventory.UnRegisterActivity;
import com.dalradex.inventory.R;
import com.dalradex.manager.ChangePassActivity;
import com.dalradex.manager.MessageActivity;
import com.dalradex.manager.RewardActivity;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.wxpay.WXPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.concurrent.atomic.AtomicReference;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * setup() takes the screen through create, start and resume, so its views exist and any
     * request it sends on opening has begun.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Matches the newest toast only and exactly, so an older toast with other text keeps the wait
     * going until the expected one shows.
     */
    private static void waitToast(String text) {
        LoggedIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog a task shows once its progress dialog is gone. */
    private static AlertDialog answer() {
        // A ProgressDialog is an AlertDialog subclass, so while a request runs the newest dialog
        // is the progress one, and this waits until something else is newest. If no dialog exists
        // at all, null is not an instance and the wait ends at once with null.
        LoggedIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog okdlg) {
        // The tests read success dialogs through this title view of the custom layout and failure
        // dialogs through their message.
        return ((TextView) okdlg.findViewById(R.id.tv_okaydlgtitle)).getText().toString();
    }

    private static Connection accounts() throws Exception {
        return LoggedIn.server().store.accounts();
    }

    /** Sends the code from the screen; returns what the SMS gateway delivered to the phone. */
    private static String sendCode(Activity a, String phone) throws Exception {
        click(a, R.id.bt_sendyanzhengma);
        waitToast("发送成功!60秒后可重发!");
        // Ordering by id descending picks the newest text for the phone, so a code sent earlier in
        // the same test is never returned.
        return (String) Store.first(accounts(), "select content from Sms where phone=? order by id desc", phone).get("content");
    }

    /** The login's own request, as LogoActivity sends it; the handler's message. */
    private static Message login(String phone, String password) {
        AtomicReference<Message> got = new AtomicReference<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns and its fields would be cleared.
                got.set(Message.obtain(msg));
            }
        };
        // The password goes through the same encoding as registration, which is how passwords
        // holding + and & match; btmac is left empty.
        new WebPostAndroidWorker(handler, WebPostAndroidWorker.CHECK_USER_PERMISSION,
                "code=checkpermission&phone=" + phone + "&password=" + GlobalVar.encodeUtf8(password) + "&btmac=").start();
        // The handler runs on the main looper, so waitFor must idle it for got to be set.
        LoggedIn.waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void registersANewPhoneAndRefusesATakenOne() throws Exception {
        // Registers this phone first, so the register screen later meets a number already taken.
        LoggedIn.as("13700000011", "taken11");
        RegisterActivity a = start(RegisterActivity.class);
        // A seven-digit number is refused on the screen itself, so the toast is read without
        // waiting.
        type(a, R.id.edit_phone, "1370000");
        click(a, R.id.bt_sendyanzhengma);
        assertEquals("电话号码无效!", ShadowToast.getTextOfLatestToast());

        type(a, R.id.edit_phone, "13700000011");
        String code = sendCode(a, "13700000011");
        // A wrong code is rejected locally; only the right code sends the request, which the
        // server refuses for the taken phone.
        type(a, R.id.edit_yanzhengma, "999");
        type(a, R.id.edit_password1, "secret12");
        type(a, R.id.edit_password2, "secret12");
        click(a, R.id.bt_registernewuser);
        assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_yanzhengma, code);
        click(a, R.id.bt_registernewuser);
        assertEquals("注册失败? - 此用户已经存在", shadowOf(answer()).getMessage().toString());

        RegisterActivity b = start(RegisterActivity.class);
        type(b, R.id.edit_phone, "13700000012");
        type(b, R.id.edit_yanzhengma, sendCode(b, "13700000012"));
        type(b, R.id.edit_password1, "ab+cd&12"); // stored as typed, + and & included
        type(b, R.id.edit_password2, "ab+cd&12");
        click(b, R.id.bt_registernewuser);
        AlertDialog ok = answer();
        assertEquals("注册成功", title(ok));
        ok.findViewById(R.id.bt_okaydlgok).performClick();
        assertTrue(b.isFinishing());

        // 102 is the what code these tests expect for an accepted owner login; 108 marks an
        // accepted worker and 103 comes with a refusal text in obj.
        assertEquals(102, login("13700000012", "ab+cd&12").what);
        // The password here does not matter: register finds the phone taken and as() then only
        // sets the phone and downloads its data file.
        LoggedIn.as("13700000012", "ignored");
        assertEquals("13700000012", GlobalVar._workerlist.get(0).phone); // the owner is the first worker
        // A new account's data file holds one settle account and ten pos-pay items.
        assertEquals(1, GlobalVar._settleaccountslist.size());
        assertEquals(10, GlobalVar._pospayItems.size());
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        LoggedIn.as("13700000021", "first21");
        // A second account is kept so the final login shows the reset changed only the first.
        LoggedIn.as("13700000022", "other22");
        FoundPassActivity a = start(FoundPassActivity.class);
        type(a, R.id.edit_phone, "13700000021");
        type(a, R.id.edit_yanzhengma, sendCode(a, "13700000021"));
        type(a, R.id.edit_password1, "new+pa&1");
        // Mismatched passwords are caught before any request.
        type(a, R.id.edit_password2, "newpass2");
        click(a, R.id.bt_registernewuser);
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_password2, "new+pa&1");
        click(a, R.id.bt_registernewuser);
        assertEquals("处理成功!\n请用新密码登录", title(answer()));

        assertEquals(102, login("13700000021", "new+pa&1").what);
        // After the reset the old password is refused with a text in obj.
        assertEquals("登录密码不正确", login("13700000021", "first21").obj);
        assertEquals(102, login("13700000022", "other22").what);
    }

    @Test
    public void changesThePasswordBehindTheOldOne() throws Exception {
        // Logging in 32 and then 31 leaves 31 current, which the screen prefills; 32's password
        // serves as a wrong old one.
        LoggedIn.as("13700000032", "other32");
        LoggedIn.as("13700000031", "old31pw");
        ChangePassActivity a = start(ChangePassActivity.class);
        assertEquals("13700000031", ((EditText) a.findViewById(R.id.edit_phone)).getText().toString());
        type(a, R.id.edit_oldpassword, "other32");
        type(a, R.id.edit_password1, "new31pw");
        type(a, R.id.edit_password2, "new31pw");
        click(a, R.id.bt_registernewuser);
        assertEquals("密码更改失败? - 用户旧密码不正确", shadowOf(answer()).getMessage().toString());
        type(a, R.id.edit_oldpassword, "old31pw");
        click(a, R.id.bt_registernewuser);
        assertEquals("密码更改成功", title(answer()));

        assertEquals(102, login("13700000031", "new31pw").what);
        assertEquals(102, login("13700000032", "other32").what);
    }

    @Test
    public void sendsFeedback() throws Exception {
        LoggedIn.as("13700000042", "pw42pw");
        LoggedIn.as("13700000041", "pw41pw");
        MessageActivity a = start(MessageActivity.class);
        // Spaces and the symbols ?&/ alone count as an empty message.
        type(a, R.id.et_message, "  ?&/ ");
        shadowOf(a).clickMenuItem(R.id.sendmessage_item);
        assertEquals("消息不能为空?", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_message, "盘点 能否=按货位?");
        shadowOf(a).clickMenuItem(R.id.sendmessage_item);
        waitToast("消息发送成功!");
        assertTrue(a.isFinishing());
        // group_concat over both phones equals a single text only if exactly one message was
        // stored; it also shows the trailing question mark was dropped.
        assertEquals("盘点 能否=按货位", Store.first(accounts(), "select group_concat(message) as m from Messages"
                + " where phone in ('13700000041', '13700000042')").get("m"));
    }

    @Test
    public void renewShowsThePricesAndEndsUnpaid() throws Exception {
        LoggedIn.as("13700000051", "pw51pw");
        RewardActivity a = start(RewardActivity.class);
        GridView months = (GridView) a.findViewById(R.id.gv_months);
        // The month grid gets its adapter only after the prices arrive.
        LoggedIn.waitFor(() -> months.getAdapter() != null);
        assertEquals("打赏30", months.getAdapter().getItem(0));
        assertEquals("打赏260", months.getAdapter().getItem(2));
        assertEquals("小费：150.0 元", ((TextView) a.findViewById(R.id.tv_willpaymoney)).getText().toString());

        click(a, R.id.bt_paybyweixin);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        // The amount goes to the payment screen in hundredths: the 150.0 shown becomes 15000, the
        // totalfee of the order row below.
        assertEquals("15000", pay.getStringExtra("paymoney"));
        WXPayActivity wx = Robolectric.buildActivity(WXPayActivity.class, pay).setup().get();
        // The payment screen finishes by itself with the cancel code, leaving the stored order
        // notpay.
        LoggedIn.waitFor(wx::isFinishing);
        assertNotNull(((ImageView) wx.findViewById(R.id.iv_QRcode)).getDrawable());
        assertEquals(WXPayActivity.RESULTCODE_WXPAY_CANCEL, shadowOf(wx).getResultCode());
        assertEquals("notpay", Store.first(accounts(), "select state from RenewOrders where phone=? and totalfee=15000"
                + " and months=6", "13700000051").get("state"));
        // Handing the result back to the renew screen is what makes it show the failure toast.
        shadowOf(a).receiveResult(pay, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        assertEquals("支付失败? 未知原因!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAnswersForOwnersAndWorkers() throws Exception {
        LoggedIn.as("13700000061", "owner61");
        // Workers are rows in the owner's own store: 62 may log in with goods and customer powers,
        // 63 is no operator and 64 is an operator with state 0.
        Connection store = LoggedIn.server().store.account("13700000061");
        String add = "insert into Workers (phone, isoperator, power, password, name, state) values (?, ?, ?, ?, ?, ?)";
        Store.update(store, add, "13700000062", 1, "goods:1;customer:1", "staff62", "小王", 1);
        Store.update(store, add, "13700000063", 0, "", "staff63", "小李", 1);
        Store.update(store, add, "13700000064", 1, "", "staff64", "小张", 0);

        Message owner = login("13700000061", "owner61");
        assertEquals(102, owner.what);
        assertEquals(0, owner.arg1);
        assertEquals("此帐号不存在", login("13700000069", "owner61").obj);

        Message staff = login("13700000062", "staff62");
        assertEquals(108, staff.what);
        assertEquals(0, staff.arg1);
        // After a worker login, current_phone holds the owner's phone, while the worker's name and
        // powers come from the Workers row.
        assertEquals("13700000061", GlobalVar.current_phone);
        assertEquals("小王", GlobalVar._staff_name);
        assertTrue(GlobalVar._power.customer);
        assertEquals("登录密码不正确", login("13700000062", "owner61").obj);
        assertEquals("此员工没有登录权限", login("13700000063", "staff63").obj);
        // Account 64 is sent twice, once to read the code and once to read the refusal text.
        assertEquals(103, login("13700000064", "staff64").what);
        assertEquals("此员工没有启用", login("13700000064", "staff64").obj);
    }

    @Test
    public void unregistersBehindTheLoginPassword() throws Exception {
        LoggedIn.as("13700000072", "pw72pw");
        LoggedIn.as("13700000071", "pw+71&pw");
        UnRegisterActivity a = start(UnRegisterActivity.class);
        String code = sendCode(a, "13700000071");
        type(a, R.id.edit_yanzhengma, "999");
        click(a, R.id.bt_unregister);
        assertEquals("验证码错误!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edit_yanzhengma, code);
        // Each click opens a new password dialog; the other account's password fails first, then
        // the account's own password unregisters it.
        for (String password : new String[] {"pw72pw", "pw+71&pw"}) {
            click(a, R.id.bt_unregister);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ask.findViewById(R.id.et_loginpass)).setText(password);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (password.equals("pw72pw")) {
                // Only the wrong password is waited on here; the right one ends the screen, which
                // is waited for after the loop.
                waitToast("注销失败?error//password");
            }
        }
        LoggedIn.waitFor(a::isFinishing);
        // The unregistered phone no longer exists, while the other account still logs in.
        assertEquals("此帐号不存在", login("13700000071", "pw+71&pw").obj);
        assertEquals(102, login("13700000072", "pw72pw").what);
    }
}
