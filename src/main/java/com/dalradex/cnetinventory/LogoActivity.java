/*
 * Runs the app's splash and login screen: it measures the display, builds the login UI, holds a
 * wake lock and, once the user has accepted the privacy agreement, probes the server after a short
 * delay. Network work runs on background workers and tasks that are handed mHandler, and the
 * handler's msg.what cases then drive the screen from the connection check through login and the
 * account database download to the main screen. The same handler also finishes the optional
 * self-upgrade by checking the downloaded APK's signature before launching the installer. Shared
 * state links the steps: isconnected gates the buttons, zhanghao carries the account into the
 * reply cases, and _apkUrl and _saveapkname carry the upgrade target across permission prompts.
 */
package com.dalradex.cnetinventory;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;
import com.dalradex.manager.RewardActivity;
import com.dalradex.server.MultiJabberServer;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.updownload.HttpApkUpgrade;
import com.dalradex.updownload.HttpFileDownload;
import com.dalradex.utils.PreferenceUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LogoActivity extends SwyActivity {
    public static final int REQUESTCODE_LOGODING = 0;	// 启动主界面时startActivityForResult使用的请求码
    /**
     * onActivityResult acts on these two values only when the request code is
     * REQUESTCODE_LOGODING: SYSTEMSET reconnects and QUIT finishes this screen; any other result
     * from the main screen goes to the superclass.
     */
    public static final int RESULTCODE_SYSTEMSET = 1;	// 系统设置返回的值为1
    public static final int RESULTCODE_QUIT = 2;			// 退出token值
    private static final String TAG = "LogoActivity";
    private LinearLayout waitLinearLayout = null;
    private TextView tv_waitpromit = null;
    private TextView tv_promit = null;
    private Button btn_enter = null;
    private EditText et_zhanghao, et_password = null;
    private ImageView iv_logoView = null;
    private Button  tv_fogetpasswordView = null;
    private Button  tv_registeruserView = null;
    private Button  tv_loginhelpView = null;
    /**
     * Only case 101 sets this to true, and only when no upgrade is needed and the reply's type is
     * 0. tryConnectToServer resets it, so the enter, forgot-password and register buttons do
     * nothing until a fresh reply arrives.
     */
    private boolean isconnected = false;		//  链接判断   默认false
    /**
     * Set from the trimmed account field at the start of each login attempt. The success cases
     * read it to save the last phone and the staff phone, so it must be set before the reply is
     * handled.
     */
    private String zhanghao = "";
    /**
     * Loaded from preferences in startUi and blanked there when the stored phone is rejected.
     * autoLoginSystem fills it into the password field, and a successful login rewrites it.
     */
    private String lastlogophonepassword = "";
    private LinearLayout welcomeLayout = null;
    /**
     * Acquired in onCreate and held with no timeout until onDestroy releases it.
     */
    private PowerManager.WakeLock wakeLock = null;		// 唤醒锁

    /**
     * Request codes for runtime permission prompts; onRequestPermissionsResult branches on them,
     * and startCallPhone passes the literal 2, which equals MY_PERMISSIONS_REQUEST_CALL_PHONE.
     */
    private final static int MY_PERMISSIONS_REQUEST_WRITE_READ_STORAGE = 1;
    private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;

    /**
     * Kept in fields because upgradesoftware_me may return early to ask for storage access, and
     * gotoUpgrade then runs later from a permission or settings callback that has no parameters.
     */
    private String _apkUrl = "";
    private String _saveapkname = "";

    // 主要切换的作用
    private final Handler mHandler = new Handler() {
        // Runs on the main thread, so each case may touch views directly. 101 handles the
        // connection reply, 102 and 108 a granted login, 103 a refused login, 106 the database
        // download result, 107 the APK download result, and -1 a generic error.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        // The reply must be a JSON object holding all five keys. A missing key, or
                        // a value that is not an object (which fails the cast), throws into the
                        // catch below, which shows the failure text and re-enables the enter
                        // button.
                        JSONObject obj = (JSONObject) new JSONTokener(msg.obj.toString()).nextValue();
                        String tmp = obj.getString("state");
                        int isone = obj.getInt("type");
                        final String versionString = obj.getString("version");
                        final String apkUrl = obj.getString("apkurl");
                        String infoString = obj.getString("info");
                        if (tmp.compareTo("connected") == 0) {
                            waitLinearLayout.setVisibility(View.GONE);
                            tv_promit.setVisibility(View.VISIBLE);
                            tv_promit.setTextColor(Color.GREEN);
                            tv_promit.setText("服务器连接正常！");
                            // A positive result means the server's version is newer; for example
                            // "1.10" against "1.9" compares 10 with 9 and forces the upgrade. The
                            // dialog cannot be cancelled and has only the upgrade button, so login
                            // does not continue on this path.
                            if (compareVersion(versionString, getVersion()) > 0) {
                                AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this).setMessage("请升级，最新版本：" + versionString)
                                        .setCancelable(false).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                String saveapkName = null;
                                                // The file name is a fixed prefix plus the server's
                                                // version string plus .apk, so each version
                                                // downloads to its own file.
                                                saveapkName = "YnwtPhoneNetMe"+versionString + ".apk";
                                                upgradesoftware_me(apkUrl, saveapkName);
                                            }
                                        }).create();
                                dlg.setCanceledOnTouchOutside(false);
                                dlg.show();
                            } else {
                                // For any type other than 0, isconnected stays false, the login
                                // buttons stay inert, and autoLoginSystem only shows the input
                                // fields.
                                if (isone == 0) isconnected = true;
                                // A non-empty notice is shown first, and auto-login starts only
                                // after the user presses OK, since the dialog cannot be dismissed
                                // any other way.
                                if (infoString.length() > 0) {
                                    AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this)
                                            .setTitle("通知")
                                            .setMessage(infoString)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    autoLoginSystem();
                                                }
                                            }).create();
                                    dlg.setCanceledOnTouchOutside(false);
                                    dlg.show();
                                } else {
                                    autoLoginSystem();
                                }
                            }
                        }
                    }catch(Exception e) {
                        waitLinearLayout.setVisibility(View.GONE);
                        tv_promit.setVisibility(View.VISIBLE);
                        tv_promit.setTextColor(Color.RED);
                        tv_promit.setText("服务器连接失败！");
                        btn_enter.setEnabled(true);
                    }
                    break;
                case 102:
                {
                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.GREEN);
                    btn_enter.setEnabled(true);
                    tv_promit.setText("用户权限通过！");

                    // arg1 carries the remaining days, and arg2 equal to 1 marks the one-machine
                    // flag. Case 108 repeats this flow but sets neither is_one_machine nor
                    // current_phone, and shows a staff-login message.
                    GlobalVar.left_used_days = msg.arg1;
                    GlobalVar.is_one_machine = msg.arg2 == 1;
                    GlobalVar.current_phone = zhanghao;
                    Log.d(TAG,"left days:" + String.valueOf(GlobalVar.left_used_days));
                    // Zero or negative days take the expiry path: the fields reappear, the message
                    // turns red and the renewal screen opens, with no database download.
                    if (GlobalVar.left_used_days > 0) {
                        PreferenceUtils settings = new PreferenceUtils(LogoActivity.this);
                        settings.saveLastLogoPhone(zhanghao);
                        String cmpX = et_password.getText().toString();
                        if (lastlogophonepassword != cmpX) {
                            lastlogophonepassword = cmpX;
                            settings.saveLastLogoPhonePassword(lastlogophonepassword);
                        }

                        tv_promit.setText("登录成功！");
                        GlobalVar._staff_phone = zhanghao;
                        // Starts the per-account database download. The main screen opens from
                        // case 106, and only when that result reports success.
                        syncSqliteDbFile();
                    } else {
                        et_zhanghao.setVisibility(View.VISIBLE);
                        et_password.setVisibility(View.VISIBLE);
                        tv_promit.setTextColor(Color.RED);
                        tv_promit.setText("帐号到期，请续费！");
                        Intent intent = new Intent();
                        intent.setClass(LogoActivity.this, RewardActivity.class);
                        startActivity(intent);
                    }
                }
                break;

                case 108: {
                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.GREEN);
                    btn_enter.setEnabled(true);
                    tv_promit.setText("用户权限通过！");

                    GlobalVar.left_used_days = msg.arg1;
                    if (GlobalVar.left_used_days > 0) {
                        PreferenceUtils settings = new PreferenceUtils(LogoActivity.this);
                        settings.saveLastLogoPhone(zhanghao);
                        String cmpX = et_password.getText().toString();
                        if (lastlogophonepassword != cmpX) {
                            lastlogophonepassword = cmpX;
                            settings.saveLastLogoPhonePassword(lastlogophonepassword);
                        }

                        tv_promit.setText("员工登录成功！");
                        GlobalVar._staff_phone = zhanghao;
                        syncSqliteDbFile();
                    } else {
                        et_zhanghao.setVisibility(View.VISIBLE);
                        et_password.setVisibility(View.VISIBLE);
                        tv_promit.setTextColor(Color.RED);
                        tv_promit.setText("帐号到期，请续费！");
                        Intent intent = new Intent();
                        intent.setClass(LogoActivity.this, RewardActivity.class);
                        startActivity(intent);
                    }
                }
                break;
                case 103: {
                    // Case 103 shows the refusal text taken from msg.obj and clears current_phone,
                    // so no account stays recorded after a failed attempt.
                    et_zhanghao.setVisibility(View.VISIBLE);
                    et_password.setVisibility(View.VISIBLE);

                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.RED);
                    btn_enter.setEnabled(true);
                    String promitString = msg.obj.toString();
                    tv_promit.setText(promitString);
                    GlobalVar.current_phone = null;
                }
                break;
                case 106:
                {
                    // The result is read from the "content" bundle key. On the exact string
                    // "success", the message server is created before the main screen is opened,
                    // because onDestroy tears it down through the same global.
                    String whatString = msg.getData().getString("content");
                    if (whatString.compareTo("success") == 0) {
                        GlobalVar.jabberserver = new MultiJabberServer(getApplicationContext());
                        gotoMainUi();
                    } else {
                        AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this)
                                .setMessage("同步数据失败?")
                                .setPositiveButton(R.string.okay, null)
                                .setCancelable(true).create();
                        dlg.setCanceledOnTouchOutside(true);
                        dlg.show();
                    }
                }
                break;
                case 107:
                {
                    String whatString = msg.getData().getString("content");
                    // The saved file's path arrives under the "apkpath" key. On success, the
                    // stored acceptance is cleared through PreferenceUtils before gotoInstallApk
                    // verifies and installs the file.
                    String _savefilepathname = msg.getData().getString("apkpath");
                    if (whatString.compareTo("success") == 0) {
                        new PreferenceUtils(LogoActivity.this).clearAcceptedUserPermission();
                        gotoInstallApk(_savefilepathname);
                    } else {
                        AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this)
                                .setMessage("下载软件失败? - " + whatString)
                                .setPositiveButton(R.string.okay, null)
                                .setCancelable(true).create();
                        dlg.setCanceledOnTouchOutside(true);
                        dlg.show();
                    }
                }
                break;
                // This error text comes from the "content" bundle key. Re-enabling the enter
                // button lets the user retry after a failed request.
                case -1:
                    String whysString = msg.getData().getString("content");
                    waitLinearLayout.setVisibility(View.GONE);
                    tv_promit.setVisibility(View.VISIBLE);
                    tv_promit.setTextColor(Color.RED);
                    tv_promit.setText(whysString);
                    btn_enter.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored globally before any UI is built, so later requests and checks can read the
        // running version.
        GlobalVar.versionString = getVersion();
        // Runs before setContentView, so the global screen metrics are ready before any layout is
        // inflated.
        initScreenShowingOritention();
        setContentView(R.layout.logo);

        // startUi must run before accepteUserPermission, because gotoStart's delayed runnable uses
        // welcomeLayout and the prompt views that startUi looks up.
        startUi();
        acquireWakeLock();
        accepteUserPermission();
    }

    /**
     * The diagonal in inches comes from Pythagoras on the physical width and height. For example,
     * 1080 by 2340 pixels at 400 dpi gives 2.7 and 5.85 inches, so sqrt(7.29 + 34.22) is about
     * 6.44. screen_width takes the shorter side in either orientation, while screen_height is the
     * raw height.
     */
    public void initScreenShowingOritention() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        GlobalVar.scrren_density = dm.density;
        GlobalVar.screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        GlobalVar.screen_width = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        GlobalVar.screen_height = dm.heightPixels;
    }

    // 询问用户是否接受隐私政策与用户协议
    private void accepteUserPermission() {
        // The dialog's agree listener captures this instance, so it must stay effectively final.
        PreferenceUtils settings = new PreferenceUtils(this);

        LayoutInflater inflater = LayoutInflater.from(LogoActivity.this);
        View view = inflater.inflate(R.layout.privacy, null);
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        // The agreement dialog appears only while the preference says it has not been asked.
        // Agreeing records that and starts the connection flow; declining finishes the activity,
        // so nothing is sent to the server.
        if (!settings.isAskingAccepteUserPermission()){
            AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this).setTitle("隐私政策与用户协议")
                    .setView(view)
                    .setCancelable(false)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            settings.setHadAskingAccepteUserPermission();
                            gotoStart();
                        }
                    })
                    .setNegativeButton(R.string.noagree, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogoActivity.this.finish();
                        }
                    }).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            // The page is loaded into the WebView after the dialog is shown, and the view is
            // already part of the dialog by then.
            webView.loadUrl("http://203.0.113.10:8050/pages/askpage.htm");
        }else{
            gotoStart();
        }
    }

    /**
     * The null check makes repeat calls do nothing. A partial wake lock keeps the CPU running
     * while the screen may turn off.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Clearing the field makes a second call a no-op, so onDestroy can call it whatever state the
     * lock is in.
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Shows the remote privacy page in a cancelable dialog that the user can close with OK or the
     * back key, but not by tapping outside. openuserprotocol below does the same for the user
     * agreement page.
     */
    private void openprivacy() {
        LayoutInflater inflater = LayoutInflater.from(LogoActivity.this);
        View view = inflater.inflate(R.layout.privacy, null);
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this).setTitle("隐私政策说明")
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.okay, null).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        webView.loadUrl("http://203.0.113.10:8050/pages/privacy.htm");
    }

    private void openuserprotocol() {
        LayoutInflater inflater = LayoutInflater.from(LogoActivity.this);
        View view = inflater.inflate(R.layout.privacy, null);
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this).setTitle("用户协议说明")
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.okay, null).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        webView.loadUrl("http://203.0.113.10:8050/pages/userprotocol.htm");
    }

    // 用户初始界面加载图
    private void startUi() {
        // The account and password fields are hidden at the end of this method. They reappear only
        // on a refused or expired login, an empty account, or when auto-login cannot run.
        iv_logoView = (ImageView) findViewById(R.id.iv_logo);

        PreferenceUtils settings = new PreferenceUtils(LogoActivity.this);
        String sys = settings.readLastLogoPhone();
        lastlogophonepassword = settings.readLastLogoPhonePassword();
        GlobalVar.programpath = getApplicationContext().getFilesDir().getAbsolutePath();
        et_zhanghao = (EditText) findViewById(R.id.et_user);
        et_zhanghao.setSelectAllOnFocus(true);
        et_password = (EditText) findViewById(R.id.et_mima);

        // The stored phone is used only if it has exactly 11 characters; otherwise the stored
        // password is blanked. Auto-login then still submits, but tryCheckUserPermission finds an
        // empty account, shows the fields and stops with a toast.
        if (sys.length() == 11) {
            et_zhanghao.setText(sys);
            et_password.requestFocus();
        } else {
            lastlogophonepassword = "";
            et_password.setText("");
        }

        waitLinearLayout = (LinearLayout) findViewById(R.id.layout_wait);
        tv_waitpromit = (TextView) findViewById(R.id.tv_waitpromit);
        tv_promit = (TextView) findViewById(R.id.tv_logopromit);
        btn_enter = (Button) findViewById(R.id.btn_enter);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a good connection reply are ignored, with no message.
                if(isconnected) {
                    tryCheckUserPermission();
                }
            }
        });

        tv_fogetpasswordView = findViewById(R.id.tv_fogetpassword);
        tv_fogetpasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isconnected) {
                    Intent intent = new Intent();
                    intent.setClass(LogoActivity.this, FoundPassActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_loginhelpView = findViewById(R.id.tv_loginhelp);
        tv_loginhelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this).setTitle("登录帮助")
                        .setMessage(getResources().getString(R.string.loginhelpcontents))
                        .setCancelable(true)
                        .setPositiveButton(R.string.telephone, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The call option does nothing on devices that report no phone
                                // radio.
                                if(isPhoneDevice()){
                                    startCallPhone();
                                }
                            }
                        }).setNegativeButton(R.string.close, null)
                        .setNeutralButton(R.string.checkupdate, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // An AsyncTask runs only once, so each tap creates a new task.
                                new CheckUpdateSelfTask().execute();
                            }
                        }).create();
                dlg.setCanceledOnTouchOutside(true);
                dlg.show();
            }
        });

        tv_registeruserView = findViewById(R.id.tv_registeruser);
        tv_registeruserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isconnected) {
                    Intent intent = new Intent();
                    intent.setClass(LogoActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            }
        });

        Button tv_privacy = findViewById(R.id.tv_privacy);
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openprivacy();
            }
        });

        Button tv_userprotocol = findViewById(R.id.tv_userprotocol);
        tv_userprotocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openuserprotocol();
            }
        });

        et_zhanghao.setVisibility(View.GONE);
        et_password.setVisibility(View.GONE);

        welcomeLayout = (LinearLayout) findViewById(R.id.ll_welcome);
    }

    /**
     * The Handler is created on the main thread, so after 1700 ms the runnable probes the server
     * and shows the welcome layout on the UI thread.
     */
    private void gotoStart() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryConnectToServer();
                welcomeLayout.setVisibility(View.VISIBLE);
            }
        }, 1700);
    }

    // 尝试登录
    private void tryCheckUserPermission() {
        // The account is trimmed but the password is not, and only the password is encoded before
        // it goes into the form body. An empty account stops here, before the button is disabled.
        zhanghao = et_zhanghao.getText().toString().trim();
        String mima = et_password.getText().toString();

        if(zhanghao.compareTo("") == 0) {
            et_zhanghao.setVisibility(View.VISIBLE);
            et_password.setVisibility(View.VISIBLE);
            Toast.makeText(LogoActivity.this, "帐号不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        tv_promit.setText("");
        tv_waitpromit.setText(zhanghao + " 正在登录...");
        waitLinearLayout.setVisibility(View.VISIBLE);
        tv_promit.setVisibility(View.GONE);
        // The button stays disabled until a handler case re-enables it: 101 on failure, 102, 108,
        // 103 or -1.
        btn_enter.setEnabled(false);

        // The btmac field is always sent with an empty value.
        String mac = "btmac=";
        String raw = "code=checkpermission&phone=" + zhanghao + "&password=" + GlobalVar.encodeUtf8(mima);
        raw = raw + "&" + mac;
        new WebPostAndroidWorker(mHandler, 2, raw).start();
    }

    // 重新链接服务器
    private void tryConnectToServer() {
        // Reset first so the buttons stay inert while the new probe is in flight.
        isconnected = false;    //链接是否可以

        tv_promit.setText("");
        tv_waitpromit.setText(getResources().getString(R.string.waitconnectionstring) + "...");
        waitLinearLayout.setVisibility(View.VISIBLE);
        tv_promit.setVisibility(View.GONE);

        // The running version is sent along with the probe.
        String raw = "code=tryconnection&signal=wtinventory&version=" + getVersion();
        new WebPostAndroidWorker(mHandler, 1, raw).start();
    }

    // 客户端登录设置
    private void autoLoginSystem() {
        // With a connection, the fields stay hidden and the stored password is submitted. A null
        // stored password, or no connection, leaves the fields visible for manual entry.
        if (isconnected) {
            et_zhanghao.setVisibility(View.GONE);
            et_password.setVisibility(View.GONE);
            String mima = lastlogophonepassword;
            if (mima != null) {
                et_password.setText(mima);
                tryCheckUserPermission();
            } else {
                et_zhanghao.setVisibility(View.VISIBLE);
                et_password.setVisibility(View.VISIBLE);
            }
        } else {
            et_zhanghao.setVisibility(View.VISIBLE);
            et_password.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock, tears down the message server if case 106 created it, and then
        // resets the globals, in that order.
        releaseWakeLock();
        if(GlobalVar.jabberserver != null) GlobalVar.jabberserver.destoryJabber();
        GlobalVar.resetGlobal();
    }

    // 处理主界面及存储权限设置页面返回的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if(REQUESTCODE_LOGODING == requestCode && RESULTCODE_SYSTEMSET == resultCode){
            tryConnectToServer();
        }else if(REQUESTCODE_LOGODING == requestCode && RESULTCODE_QUIT == resultCode){
            // When the main screen asks to clear credentials, the phone and password are both
            // blanked. The empty phone then fails the 11-character check on the next start, so
            // nothing is filled in.
            boolean clearpass = result.getBooleanExtra("clearpass",false);
            if(clearpass){
                PreferenceUtils settings = new PreferenceUtils(this);
                settings.saveLastLogoPhone("");
                settings.saveLastLogoPhonePassword("");
            }

            finish();
        }
        else if (requestCode == 122 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (Environment.isExternalStorageManager()) {
                gotoUpgrade();
            } else {
                Toast.makeText(this, "存储权限获取失败", Toast.LENGTH_LONG).show();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, result);
        }
    }
    /**
     * Returns true only when storage is already writable. Otherwise it opens the settings screen
     * (Android 11 and later) or the runtime prompt and returns false, and the upgrade resumes from
     * onActivityResult or onRequestPermissionsResult.
     */
    private boolean accessOnceStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + GlobalVar.applicationContext.getPackageName()));
                startActivityForResult(intent, 122);
                return false;
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_READ_STORAGE);
            return false;
        }
        return true;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    // 软件升级到第几版本
    private void upgradesoftware_me(final String apkUrl, final String saveAPKName) {
        // Both values are saved before the permission check, so the later callbacks can find them.
        _apkUrl = apkUrl;
        _saveapkname = saveAPKName;
        if(!accessOnceStoragePermission()){
            return;
        }
        gotoUpgrade();
    }
    /**
     * Installs only after the signature check passes. Below Android N a plain file URI is used;
     * from N on the file is shared through FileProvider, which throws if the authority has no
     * matching provider, and the read grant lets the installer open it.
     */
    public void gotoInstallApk(String savefilepathname){
        Log.d(TAG, "install apk path:" + savefilepathname);
        if (!isSignedAsThisApp(savefilepathname)) {
            AlertDialog dlg = new AlertDialog.Builder(LogoActivity.this)
                    .setMessage("安装包签名校验失败")
                    .setPositiveButton(R.string.okay, null)
                    .setCancelable(true).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            return;
        }
        Intent install = new Intent();
        File file = new File(savefilepathname);
        Uri apkUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                Uri.fromFile(file)
                : FileProvider.getUriForFile(LogoActivity.this, "com.dalradex.inventory.fileprovider",file);
        install.setAction("android.intent.action.INSTALL_PACKAGE");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        install.setDataAndType(apkUri ,"application/vnd.android.package-archive");
        startActivity(install);
    }
    /**
     * Returns true only if the archive parses, carries at least one signature, has this app's
     * package name and has signatures equal to the installed ones, element by element and in
     * order. Any exception counts as a mismatch.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo archive = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo current = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, current.signatures);
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Returns an empty string if the package lookup fails. compareVersion then splits it into one
     * empty segment, whose parse fails and falls back to a string comparison.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares dot-separated segments numerically and pads the shorter side with "0": "1.2"
     * against "1.2.0" returns 0, and "1.10" against "1.9" is positive. A segment that is not a
     * number falls back to String.compareTo, whose result may be any size; callers only test
     * whether it is greater than zero.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Integer.compare(Integer.parseInt(sa), Integer.parseInt(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    public boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Started for a result so that onActivityResult can reconnect or quit, depending on how the
     * main screen closes.
     */
    private void gotoMainUi() {
        Intent intent = new Intent(LogoActivity.this, BdlMainActivity.class);
        startActivityForResult(intent, REQUESTCODE_LOGODING);
    }
    /**
     * Any local copy is deleted before the download, so an old file is never left in place. The
     * local and remote names both use "db", then the account, then ".sqlite"; account abc gives
     * dbabc.sqlite.
     */
    private void syncSqliteDbFile() {
        String localCacheDir = GlobalVar.getDiskCacheDir(this);
        String localFilePathName = localCacheDir + "/db" + GlobalVar.current_phone + ".sqlite";
        File file = new File(localFilePathName);
        if(file.exists()){
            file.delete();
        }

        String remoteURL = "http://203.0.113.10:8050/datas/sqlites/db" + GlobalVar.current_phone + ".sqlite";
        HttpFileDownload hfad = new HttpFileDownload(this, mHandler,localFilePathName);
        hfad.execute(remoteURL);
    }

    private void startCallPhone() {
        // 1.检查权限，如果没有则先申请权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, the dial waits for onRequestPermissionsResult to report a
            // grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
        } else {
            gotoCallPhone();
        }
    }
    private void gotoCallPhone(){
        //系统帮我们跳转到拨打电话页面
        String tel = "tel:" + GlobalVar.tel;

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty result array, as returned when the prompt is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCallPhone();
            } else {
                Toast.makeText(this, "callphone Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == MY_PERMISSIONS_REQUEST_WRITE_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoUpgrade();
            } else {
                Toast.makeText(this, "storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * doInBackground posts the update query off the main thread, and onPostExecute runs on the UI
     * thread. A null or empty response is ignored silently.
     */
    private class CheckUpdateSelfTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            if (result == null || result.length() <= 0) { return; }

            try {
                JSONObject rtn_json= (JSONObject)new JSONTokener(result).nextValue();
                int isOne = rtn_json.getInt("type");
                String versionTmp = rtn_json.getString("version");
                String apkurl = rtn_json.getString("apkurl");
                // Upgrades only when the reply's type is 1 and its version is newer. Any other
                // type gets the up-to-date toast even if a newer version is reported, and a JSON
                // error gets the failure toast.
                if (isOne == 1 && compareVersion(versionTmp, getVersion()) > 0) {
                    String saveapkName = "YnwtPhoneNetMe"+versionTmp + ".apk";
                    upgradesoftware_me(apkurl, saveapkName);
                }else{
                    Toast.makeText(LogoActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Toast.makeText(LogoActivity.this, "检查更新失败", Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected String doInBackground(Void... args) {
            String url = "http://203.0.113.10:8050/tablet-welcome-page.aspx";
            String raw = "code=check-update-self";
            return WebPostAndroidWorker.doInBackground(url, raw);
        }
    }

    /**
     * The APK is saved under the shared external storage path with the name chosen in
     * upgradesoftware_me, and the result comes back to mHandler's case 107 path.
     */
    private void gotoUpgrade(){
        String localPath = GlobalVar.getExternalStorageUri();
        String savefilepathname = localPath + "/" + _saveapkname;
        HttpApkUpgrade hauTask = new HttpApkUpgrade(LogoActivity.this, mHandler,savefilepathname);
        hauTask.execute(_apkUrl);
    }
}
