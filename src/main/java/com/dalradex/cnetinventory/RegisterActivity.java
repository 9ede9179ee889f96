/*
 * Registers a new user by phone number in two server round trips. The send button accepts an
 * 11-character number, makes a random four-digit code and asks the server to text it. On success
 * the button disables itself and a Timer counts down 60 seconds, relaying each tick to mHandler on
 * the main thread. The register button checks the stored code, phone and passwords before posting
 * the registration. Both requests run in AsyncTasks that show a progress dialog until the reply
 * arrives.
 */
package com.dalradex.cnetinventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends SwyActivity
{
    private EditText et_phoneEditText   =null;
    private EditText et_yangzhengmaEditText = null;
    private EditText et_password1       = null;
    private EditText et_password2       = null;
    private Button bt_sendyangzhengmaButton = null;
    private Button bt_startregisterButton   = null;

    /**
     * Code made by the last send click and kept here for comparison. It is null until then, which
     * the register handler treats as no code sent. It is assigned when the request starts, before
     * the server answers.
     */
    private String hadsendyanzhengmaString = null;
    /**
     * Number the code was sent to. It starts as an empty string rather than null so the register
     * handler can call compareTo on it before any send.
     */
    private String wantregisterphoneString = "";

    /**
     * Seconds left before the send button is re-enabled. The timer thread decrements it and
     * mHandler reads it on the main thread.
     */
    private int countminute = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces with an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register);
        initSystemBar(this);
        //取得输入框
        et_phoneEditText    = (EditText)findViewById(R.id.edit_phone);
        et_yangzhengmaEditText = (EditText)findViewById(R.id.edit_yanzhengma);
        et_password1        = (EditText)findViewById(R.id.edit_password1);
        et_password2        = (EditText)findViewById(R.id.edit_password2);

        //监听发送验证码按钮
        bt_sendyangzhengmaButton = (Button)findViewById(R.id.bt_sendyanzhengma);
        bt_sendyangzhengmaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                wantregisterphoneString = et_phoneEditText.getText().toString();
                // Only the length is checked, so any 11 characters pass; shorter or longer input
                // only shows a toast.
                if(11 == wantregisterphoneString.length()){
                    //四位验证码 1000..9999
                    int code = 1000 + new SecureRandom().nextInt(9000);
                    hadsendyanzhengmaString = String.valueOf(code);
                    //发送短信
                    SendDuanXinTask task = new SendDuanXinTask();
                    // These arrive in doInBackground as param[0] (the phone) and param[1] (the
                    // code).
                    task.execute(wantregisterphoneString, hadsendyanzhengmaString);
                }else
                    Toast.makeText(RegisterActivity.this, "电话号码无效!", Toast.LENGTH_SHORT).show();
            }
        });

        //监听注册新用户按钮
        bt_startregisterButton = (Button)findViewById(R.id.bt_registernewuser);
        bt_startregisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phone = et_phoneEditText.getText().toString();
                String yanzhengmastr = et_yangzhengmaEditText.getText().toString();
                String p1str = et_password1.getText().toString();
                String p2str = et_password2.getText().toString();
                // The checks run in this order, and the first one that fails shows its toast and
                // returns, so a user with several mistakes sees one message at a time.
                if(hadsendyanzhengmaString == null){
                    Toast.makeText(RegisterActivity.this, "请发送验证码!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Editing the phone field after sending makes the two numbers differ, so a code
                // cannot be used for a different number.
                if(wantregisterphoneString.compareTo(phone)!=0){
                    Toast.makeText(RegisterActivity.this, "电话号码与接收验证码的不一样!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(hadsendyanzhengmaString.compareTo(yanzhengmastr)!=0){
                    Toast.makeText(RegisterActivity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Lengths count characters, so "abc123" (6) passes and "abc12" (5) fails.
                if((p1str.length() < 6)||(p2str.length() < 6)){
                    Toast.makeText(RegisterActivity.this, "密码至少6位数!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(p1str.compareTo(p2str)!=0){
                    Toast.makeText(RegisterActivity.this, "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //合法了，开始注册
                String postdata = "code=register-user&phone="+
                        phone+"&password="+GlobalVar.encodeUtf8(p1str)+"&oem=0";
                RegisterUserTask task = new RegisterUserTask();
                task.execute(postdata);
            }
        });
    }
// 设置系统栏透明
    public static void initSystemBar(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity,true);
        }
    }
    /**
     * Changes only the translucent-status bit of the window flags and keeps every other flag. OR
     * sets the bit, AND with the complement clears it, and setAttributes applies the change.
     */
    private static void setTranslucentStatus(Activity activity, boolean on)
    {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 向服务器请求发送验证码短信
     */
    private class SendDuanXinTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = android.app.ProgressDialog.show(RegisterActivity.this, "", "正在发送验证码，请稍候...");
        }
        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Only the exact reply "success" counts as sent. Any other reply, including an error
            // message, shows the failure toast and leaves the button enabled.
            if(result.compareTo("success") == 0) {
                //开始定时
                bt_sendyangzhengmaButton.setEnabled(false);
                countminute = 60;
                // Timer(true) runs on a daemon thread. The first tick comes after 1000 ms and then
                // one every 1000 ms, so the label shows 59, 58 and so on down to 0 over 60
                // seconds.
                final Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //每秒计数器递减1
                        countminute--;
                        // Views may only be touched on the main thread, so the tick is forwarded
                        // to mHandler as message 10011 instead of updating the button here.
                        Message msg = new Message();
                        msg.what = 10011;
                        mHandler.sendMessage(msg);
                        // After the 60th tick countminute is 0 and the timer cancels itself. The
                        // message already sent for that tick lets the handler re-enable the
                        // button.
                        if (countminute <= 0) {
                            timer.cancel();     //倒计时结束，关闭定时器
                        }
                    }
                }, 1000, 1000);
                Toast.makeText(RegisterActivity.this, "发送成功!60秒后可重发!", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(RegisterActivity.this, "发送失败?", Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected String doInBackground(String... param) {
            //发起请求，
            String posturl = "http://203.0.113.10:8050/tablet-senddx-page.aspx";
            // param[0] is the phone and param[1] the code made in the click handler.
            String contentstr = "code=verifcode&phone="+param[0]+"&content="+param[1];
            return WebPostAndroidWorker.doInBackground(posturl, contentstr);
        }
    }
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. It acts
     * on the timer's message code 10011 and ignores all others.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10011:
                    bt_sendyangzhengmaButton.setText(" " + countminute + "秒 ");
                    // At zero the label goes back to the send text and the button becomes
                    // clickable again.
                    if (countminute <= 0) {
                        bt_sendyangzhengmaButton.setEnabled(true);
                        bt_sendyangzhengmaButton.setText("发送验证码");
                    }
                    break;
            }
        }
    };
    /**
     * 向服务器请求注册新用户
     */
    private class RegisterUserTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = android.app.ProgressDialog.show(RegisterActivity.this, "", "正在注册，请稍候...");
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // On "success" this shows a non-cancelable dialog whose OK button closes it and
            // finishes the activity. Touching outside the dialog or pressing Back does not dismiss
            // it.
            if(result.compareTo("success") == 0) {
                //注册成功，提示后关闭此界面
                LayoutInflater mInflater = LayoutInflater.from(RegisterActivity.this);
                View view = mInflater.inflate(R.layout.okdlg,null);
                final android.app.AlertDialog okdlg = new android.app.AlertDialog.Builder(RegisterActivity.this)
                        .setCancelable(false).setView(view).create();
                okdlg.setCanceledOnTouchOutside(false);
                okdlg.show();
                // The width comes from a dimension resource and is applied after show(), once the
                // dialog window exists.
                okdlg.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.okaydialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView tv_title = (TextView)view.findViewById(R.id.tv_okaydlgtitle);
                tv_title.setText("注册成功");
                Button btok = (Button) view.findViewById(R.id.bt_okaydlgok);
                btok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okdlg.cancel();
                        //关闭此activity
                        finish();
                    }
                });

            }else {
                // Two known error replies are mapped to readable text. Any other reply is shown as
                // received after the failure prefix.
                if(result.compareTo("error//phone") == 0) result = "此用户已经存在";
                else if(result.compareTo("error//register")==0) result = "数据库读写失败";
                AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this).setMessage("注册失败? - "+result).
                        setPositiveButton(R.string.okay,null).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
        @Override
        protected String doInBackground(String... param) {
            //发起请求，
            String posturl = "http://203.0.113.10:8050/tablet-register-user.aspx";
            // param[0] is the complete form string built in the register click handler.
            return WebPostAndroidWorker.doInBackground(posturl, param[0]);
        }
    }

}
