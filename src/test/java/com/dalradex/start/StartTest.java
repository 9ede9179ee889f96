/*
 * Drives the start screen, LogoActivity, from first launch to the main screen: the consent dialog,
 * the connection check started 1.7 s later, login and its expiry check, the data download, log-out
 * and the upgrade check in the help dialog. Server answers such as the notice text, version and
 * package URL come from Accounts' static fields, which restore puts back together with GlobalVar
 * after every test. connected, logIn and assertExpired prepare and check the screen for the tests.
 * MainScreenTest uses press. The download is reached by calling its private method by reflection,
 * because every login here ends at the expiry check.
 */
package com.dalradex.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalradex.LoggedIn;
import com.dalradex.cnetinventory.BdlMainActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.LogoActivity;
import com.dalradex.cnetinventory.YuntongActivity;
import com.dalradex.inventory.R;
import com.dalradex.manager.RewardActivity;
import com.dalradex.utils.PreferenceUtils;
import com.dalradex.utils.Power;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Accounts;
import standin.Store;

/** The start: consent, connection check, login and its expiry check, the data download, the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Accounts and GlobalVar fields are static, so a changed notice, version or login would
     * otherwise leak into later tests.
     */
    @After
    public void restore() {
        Accounts.info = "";
        Accounts.version = "1.0";
        Accounts.apkurl = "http://203.0.113.10:8050/apk/inventory.apk";
        GlobalVar._login_administrator = true;
        GlobalVar._power = new Power();
    }

    private static PreferenceUtils prefs() {
        return new PreferenceUtils(RuntimeEnvironment.getApplication());
    }

    /** LogoActivity once its connection check (started 1.7 s after the consent) has been answered. */
    public static LogoActivity connected() throws Exception {
        LoggedIn.server();
        // Marks consent as given, so the activity skips the consent dialog and goes straight to
        // the connection check.
        prefs().setHadAskingAccepteUserPermission();
        LogoActivity a = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // Advances the main looper's clock 1.7 s so the delayed connection check starts.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        LoggedIn.waitFor(() -> a.findViewById(R.id.tv_logopromit).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String promit(LogoActivity a) {
        return ((TextView) a.findViewById(R.id.tv_logopromit)).getText().toString();
    }

    /** Types the account and password, presses 登录 and returns the texts the prompt shows in turn. */
    public static List<String> logIn(LogoActivity a, String phone, String password) {
        List<String> shown = new ArrayList<String>();
        TextView p = a.findViewById(R.id.tv_logopromit);
        TextWatcher w = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) { }
            public void onTextChanged(CharSequence s, int st, int b, int c) { }
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    shown.add(s.toString());
                }
            }
        };
        p.addTextChangedListener(w);
        ((EditText) a.findViewById(R.id.et_user)).setText(phone);
        ((EditText) a.findViewById(R.id.et_mima)).setText(password);
        a.findViewById(R.id.btn_enter).performClick();
        LoggedIn.waitFor(() -> a.findViewById(R.id.btn_enter).isEnabled());
        p.removeTextChangedListener(w);
        return shown;
    }

    /**
     * Login passes its rights check and then stops at expiry, which opens RewardActivity and keeps
     * the password field visible.
     */
    public static void assertExpired(LogoActivity a, List<String> shown) {
        assertEquals("[用户权限通过！, 帐号到期，请续费！]", shown.toString());
        assertEquals(RewardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_mima).getVisibility());
    }

    @Test
    public void firstRunAsksConsentThenChecksTheConnectionAndShowsTheNotice() throws Exception {
        // No consent has been stored yet, so the activity opens the consent dialog with the policy
        // page in a WebView.
        LoggedIn.server();
        LogoActivity refused = Robolectric.buildActivity(LogoActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策与用户协议", shadowOf(ask).getTitle());
        assertEquals("http://203.0.113.10:8050/pages/askpage.htm",
                shadowOf((WebView) ask.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Refusing finishes the activity and stores no consent.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());
        assertFalse(prefs().isAskingAccepteUserPermission());

        LogoActivity a = Robolectric.buildActivity(LogoActivity.class).setup().get();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().isAskingAccepteUserPermission());
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        LoggedIn.waitFor(() -> "服务器连接正常！".equals(promit(a)));
        // The connection check finds the account field empty and shows the empty-account toast.
        assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_user).getVisibility());

        Accounts.info = "今晚22点停机维护";
        connected();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("通知", shadowOf(notice).getTitle());
        assertEquals("今晚22点停机维护", shadowOf(notice).getMessage());
        // The toast is reset so the assertion below proves that closing the notice leads to the
        // empty-account toast.
        ShadowToast.reset();
        press(notice, AlertDialog.BUTTON_POSITIVE);
        assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLastLoginIsFilledInAndLogsInToTheExpiryCheck() throws Exception {
        LoggedIn.register("13900000201", "start201");
        prefs().saveLastLogoPhone("13900000201");
        prefs().saveLastLogoPhonePassword("start201");
        LogoActivity a = connected();
        // The saved phone and password are filled in and logged in automatically, up to the expiry
        // check.
        LoggedIn.waitFor(() -> promit(a).equals("帐号到期，请续费！"));
        assertEquals("13900000201", ((EditText) a.findViewById(R.id.et_user)).getText().toString());
        assertEquals("start201", ((EditText) a.findViewById(R.id.et_mima)).getText().toString());
        assertEquals(RewardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000201", GlobalVar.current_phone);
        assertEquals(0, GlobalVar.left_used_days);
    }

    @Test
    public void logInChecksTheAccountAndPasswordThenTheExpiry() throws Exception {
        LoggedIn.register("13900000202", "start202");
        LogoActivity a = connected();
        ShadowToast.reset();
        // An empty account gives only a toast, and the prompt shows nothing.
        assertEquals("[]", logIn(a, "", "start202").toString());
        assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals("[登录密码不正确]", logIn(a, "13900000202", "").toString());
        assertEquals("[登录密码不正确]", logIn(a, "13900000202", "start20").toString());
        assertEquals("[此帐号不存在]", logIn(a, "13900000299", "start202").toString());
        // Failed logins set no phone and start no activity.
        assertNull(GlobalVar.current_phone);
        assertNull(shadowOf(a).getNextStartedActivity());

        assertExpired(a, logIn(a, "13900000202", "start202"));
        assertTrue(GlobalVar._login_administrator);
        assertEquals("13900000202", GlobalVar.current_phone);
    }

    @Test
    public void aStaffLoginMeetsTheSameCheck() throws Exception {
        LoggedIn.register("13900000203", "owner203");
        // Two staff rows: the one with isoperator 1 has rights and may log in; the one with 0 may
        // not.
        Store.update(LoggedIn.server().store.account("13900000203"), "insert into Workers (phone, isoperator, power,"
                + " password, name, state) values (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
                "13900000213", 1, "goods:1;salebill:1", "staff213", "小王", 1, "13900000223", 0, "", "staff223", "小李", 1);
        LogoActivity a = connected();
        assertEquals("[此员工没有登录权限]", logIn(a, "13900000223", "staff223").toString());
        assertEquals("[登录密码不正确]", logIn(a, "13900000213", "staff").toString());

        assertExpired(a, logIn(a, "13900000213", "staff213"));
        assertFalse(GlobalVar._login_administrator);
        // A staff login works under the owner's phone, and its power string is read into flags, so
        // salebill is on and buybill off.
        assertEquals("13900000203", GlobalVar.current_phone);
        assertEquals("小王", GlobalVar._staff_name);
        assertTrue(GlobalVar._power.salebill);
        assertFalse(GlobalVar._power.buybill);
    }

    /** The download runs only past the expiry check, which nothing passes: the test calls it as the check would. */
    private static void sync(LogoActivity a, String phone) throws Exception {
        GlobalVar.current_phone = phone;
        Method m = LogoActivity.class.getDeclaredMethod("syncSqliteDbFile");
        m.setAccessible(true);
        m.invoke(a);
    }

    @Test
    public void theDataDownloadOpensTheMainScreenAndLogOutClearsThePassword() throws Exception {
        LoggedIn.register("13900000204", "start204");
        Store.update(LoggedIn.server().store.account("13900000204"), "update Subject set ztname='东门小店'");
        Store.update(LoggedIn.server().store.account("13900000204"),
                "insert into Workers (phone, isoperator, name) values ('13900000214', 1, '小张')");
        prefs().saveLastLogoPhone("13900000204");
        prefs().saveLastLogoPhonePassword("start204");
        LogoActivity a = connected();
        LoggedIn.waitFor(() -> promit(a).equals("帐号到期，请续费！"));
        // Consumes the RewardActivity start so later checks see only what the download starts.
        shadowOf(a).getNextStartedActivity();

        // An unknown phone makes the download fail with a dialog and start nothing.
        sync(a, "13900000299");
        dialog("同步数据失败?");
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowAlertDialog.reset();
        // YuntongActivity is built after the dialogs are reset and must show the same failure
        // dialog.
        Robolectric.buildActivity(YuntongActivity.class).setup();
        dialog("同步数据失败?");

        // Cleared first, so the not-null check below proves the download created it.
        GlobalVar.jabberserver = null;
        sync(a, "13900000204");
        LoggedIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(BdlMainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(GlobalVar.jabberserver);
        assertEquals("东门小店", GlobalVar.getCorporateName());
        assertEquals("小张", GlobalVar._workerlist.get(1).name);
        assertEquals("现金", GlobalVar._settleaccountslist.get(0).name);
        // The main screen is built from the intent the download started.
        assertEquals(10, GlobalVar._pospayItems.size());

        BdlMainActivity m = Robolectric.buildActivity(BdlMainActivity.class, main).setup().get();
        assertEquals("东门小店", m.getTitle().toString());
        // Menu item 100 asks to log out; confirming finishes the main screen.
        MainScreenTest.menu(m, 100);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        // The main screen's result is fed back to LogoActivity, which then clears the saved phone
        // and password and finishes.
        shadowOf(a).receiveResult(main, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals("", prefs().readLastLogoPhonePassword());
        assertEquals("", prefs().readLastLogoPhone());
        assertTrue(a.isFinishing());
        // The jabber server made by the download is shut down so it does not outlive the test.
        GlobalVar.jabberserver.destoryJabber();
    }

    @Test
    public void theHelpChecksForAnUpgradeAndDownloadsThePackage() throws Exception {
        // External storage is needed to save a downloaded package.
        ShadowEnvironment.addExternalDir("sdcard");
        LogoActivity a = connected();
        AlertDialog help = help(a);
        assertEquals("登录帮助", shadowOf(help).getTitle());
        press(help, AlertDialog.BUTTON_NEUTRAL);
        // When the server reports the same version, the neutral button only shows a toast.
        LoggedIn.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        Accounts.version = "1.1";
        Accounts.apkurl = "http://203.0.113.10:8050/apk/inventory-1.1.apk";
        press(help(a), AlertDialog.BUTTON_NEUTRAL);
        // A newer version whose package URL is missing ends in a download failure dialog.
        dialog("下载软件失败? - 访问的资源不存在?");

        Accounts.apkurl = "http://203.0.113.10:8050/apk/inventory.apk";
        press(help(a), AlertDialog.BUTTON_NEUTRAL);
        // The package downloads but fails the signature check. It is still on external storage,
        // byte for byte the same as the server's file, and the consent flag set by connected reads
        // false afterwards.
        dialog("安装包签名校验失败");
        byte[] got = Files.readAllBytes(new File(GlobalVar.getExternalStorageUri(), "YnwtPhoneNetMe1.1.apk").toPath());
        assertArrayEquals(LoggedIn.server().store.readFile("apk/inventory.apk"), got);
        assertFalse(prefs().isAskingAccepteUserPermission());
    }

    private static AlertDialog help(LogoActivity a) {
        a.findViewById(R.id.tv_loginhelp).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog with this message. */
    static void dialog(String message) {
        LoggedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
