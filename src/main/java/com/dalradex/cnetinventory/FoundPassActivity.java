/*
 * Resets a password through phone verification. Tapping send makes a four-digit code on the
 * device, posts it with the phone number through SendDuanXinTask, and keeps both in fields. On
 * "success" the send button is disabled while a Timer counts countminute down from 60, posting
 * message 10011 to mHandler each second; mHandler shows the seconds and re-enables the button at
 * zero. Submit checks the saved code and number, then the two passwords, before FoundPassTask
 * posts an updatepassword request. A "success" reply opens a modal dialog that closes the
 * activity; any other reply is shown in an error dialog.
 */
package com.dalradex.cnetinventory;

import android.annotation.TargetApi;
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

public class FoundPassActivity extends SwyActivity {	
	private EditText et_phoneEditText=null;
	private EditText et_yangzhengmaEditText=null;
	private EditText et_password1=null;
	private EditText et_password2=null;
	private Button bt_sendyangzhengmaButton=null;
	private Button bt_startregisterButton=null;
	/**
	 * Holds the last code sent, or null if none was sent. It is set as soon as a send starts,
	 * before the server replies, and submit stops while it is null.
	 */
	private String hadsendyanzhengmaString=null;
	/**
	 * Holds the number the code went to. Submit compares the phone field with it, so editing the
	 * number after sending fails the check.
	 */
	private String wantregisterphoneString="";
	/**
	 * Holds the seconds left before a resend is allowed. The timer thread decrements it and
	 * mHandler reads it on the main thread.
	 */
	private int countminute=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.foundpass);
		initSystemBar(this);//状态栏
    	
    	et_phoneEditText=(EditText)findViewById(R.id.edit_phone);
    	et_yangzhengmaEditText=(EditText)findViewById(R.id.edit_yanzhengma);
    	et_password1=(EditText)findViewById(R.id.edit_password1);
    	et_password2=(EditText)findViewById(R.id.edit_password2);
    	

		bt_sendyangzhengmaButton=(Button)findViewById(R.id.bt_sendyanzhengma);
		bt_sendyangzhengmaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {	
				wantregisterphoneString=et_phoneEditText.getText().toString();
				// Only the length is checked, so any 11 characters pass here.
				if(11==wantregisterphoneString.length()){
					SecureRandom random = new SecureRandom();
					// nextInt(9000) gives 0..8999, so the code runs from 1000 to 9999 and always
					// has four digits; for example, 0 becomes "1000".
					int randomyei = 1000 + random.nextInt(9000); 
					hadsendyanzhengmaString=String.valueOf(randomyei);//生成4位随机数需要的验证码							
					new SendDuanXinTask().execute(new String[]{wantregisterphoneString,hadsendyanzhengmaString});
				}else{
					Toast.makeText(FoundPassActivity.this, "电话号码无效!", Toast.LENGTH_SHORT).show();
				}
			}
		});
				
		bt_startregisterButton=(Button)findViewById(R.id.bt_registernewuser);
		bt_startregisterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String phonestr=et_phoneEditText.getText().toString();
				String yzmstr=et_yangzhengmaEditText.getText().toString();	
				String password1=et_password1.getText().toString();
				String password2=et_password2.getText().toString();
			
				// The checks run in this order and stop at the first failure, each with its own
				// toast.
				if(null==hadsendyanzhengmaString){
					Toast.makeText(FoundPassActivity.this, "请发送验证码!", Toast.LENGTH_SHORT).show();
					return;
				}
				// compareTo returns 0 only for identical strings, so this is an exact,
				// case-sensitive match.
				if(0!=wantregisterphoneString.compareTo(phonestr)){
					Toast.makeText(FoundPassActivity.this, "电话号码与接收验证码的不一样!", Toast.LENGTH_SHORT).show();
					return;	
				}
				if(0!=hadsendyanzhengmaString.compareTo(yzmstr)){
					Toast.makeText(FoundPassActivity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
					return;	
				}
				if((password1.length()<6) || (password2.length()<6)){
					Toast.makeText(FoundPassActivity.this, "密码至少6位数!", Toast.LENGTH_SHORT).show();
					return;	
				}
				if(0!=password1.compareTo(password2)){
					Toast.makeText(FoundPassActivity.this, "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
					return;	
				}
				// Only the password goes through GlobalVar.encodeUtf8; the phone is inserted as
				// typed.
				new FoundPassTask().execute(new String[]{"code=updatepassword&phone="+phonestr+"&newpassword="+GlobalVar.encodeUtf8(password1)});
			}
		});  	
		
		
		
	}
	
	
	
	/* 4.4 以上使用透明状态栏 */
	public static void initSystemBar(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so on older versions the status bar is
		// left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4以上版本
			setTranslucentStatus(activity,true);
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity activity, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			// Clearing with & ~bits removes only the translucent flag and keeps every other window
			// flag.
			winParams.flags &= ~bits;
		}
		// The changed flags take effect only when the params are passed back through
		// setAttributes.
		win.setAttributes(winParams);
	}	
	
    /**
     * Takes {phone, code}, posts them on a background thread, and shows a progress dialog
     * meanwhile. The reply string decides whether the countdown starts.
     */
    private class SendDuanXinTask extends AsyncTask<String, Void, String> 
    {
        private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(FoundPassActivity.this, "", "正在发送验证码，请稍候...");		
		}	
        @Override
        protected void onPostExecute(final String result) 
        {
        	if(dialog!=null)
        		dialog.dismiss();  	
        	// Only the exact reply "success" starts the countdown; any other reply shows a failure
        	// toast and leaves the button enabled.
        	if(0==result.compareTo("success")){
        		bt_sendyangzhengmaButton.setEnabled(false);
            	countminute=60;
            	// Timer(true) runs on a daemon thread, so it does not keep the process alive by
            	// itself.
            	final Timer timer=new Timer(true);
                //使用Timer和TimeTask,每隔一定时间发送一下消息给Handler对象
                TimerTask task=new TimerTask() {
                    @Override
                    public void run() {
                    	// This runs on the timer thread, so the button is updated only through
                    	// mHandler. Starting at 60, the first tick after one second leaves 59; the
                    	// sixtieth tick reaches 0 and the timer cancels itself.
                    	countminute--;
                        Message m=new Message();
                        m.what=10011;
                        mHandler.sendMessage(m);
                      //当countminute<=0时，退出timer计时器
                        if(countminute<=0){
                            timer.cancel();
                        }
                    }
                };
                //开始计时，延迟1000毫秒后每隔1000毫秒执行一次task
                timer.schedule(task,1000,1000);
            	Toast.makeText(FoundPassActivity.this, "发送成功!60秒后可重发!", Toast.LENGTH_LONG).show();
        	}else{
        		Toast.makeText(FoundPassActivity.this, "发送失败?", Toast.LENGTH_LONG).show();
        	}
        }
   
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
   
        @Override
        protected String doInBackground(String... params) {
        	String webpostaddr="http://203.0.113.10:8050/tablet-senddx-page.aspx";
        	// params[0] is the phone number and params[1] is the four-digit code.
        	String postdata="code=verifcode&phone="+params[0]+"&content="+params[1];
        	// The post blocks this background thread; its return string goes to onPostExecute.
        	String resultstr=WebPostAndroidWorker.doInBackground(webpostaddr,postdata);
        	return resultstr;
        }
    }   
	
    /**
     * Posts a form body already built by the caller (params[0]) to the password page and turns the
     * reply into a success or error dialog.
     */
    private class FoundPassTask extends AsyncTask<String, Void, String> 
    {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(FoundPassActivity.this, "", "正在处理数据，请稍候...");
        }
   
        @Override
        protected void onPostExecute(String result) 
        {
        	if(dialog!=null)
        		dialog.dismiss();
        	
        	if(0==result.compareTo("success")){
                View view=LayoutInflater.from(FoundPassActivity.this).inflate(R.layout.okdlg, null);
                // The dialog cannot be cancelled by Back or an outside touch, so its button, which
                // also finishes the activity, is the only way out.
                final AlertDialog adDialog=new AlertDialog.Builder(FoundPassActivity.this)
                .setCancelable(false)  
                .setView(view)
                .create();
                adDialog.setCanceledOnTouchOutside(false);
                adDialog.show();
				// setLayout is called after show(), once the dialog window exists; the width comes
				// from okaydialog_width and the height wraps the content.
				int width=getResources().getDimensionPixelSize(R.dimen.okaydialog_width);
                adDialog.getWindow().setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT);
                TextView dlgtitleTextView=(TextView)view.findViewById(R.id.tv_okaydlgtitle);
    			dlgtitleTextView.setText("处理成功!\n请用新密码登录");		
                Button okButton=(Button)view.findViewById(R.id.bt_okaydlgok);
                okButton.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View view) {
    	             	adDialog.cancel();
    	             	finish();
    					
    				}
    			});
        		
        	}else{
        		// Two known server codes are replaced with readable text; any other reply is shown
        		// as received after the prefix.
        		if(0==result.compareTo("error//phone")){
        			result="此用户不存在";
        		}else if(0==result.compareTo("error//updatepassword")){
        			result="数据库读写失败";
        		}
        		AlertDialog dialog=new AlertDialog.Builder(FoundPassActivity.this)
                .setMessage("请求失败? - "+result)
                .setPositiveButton(R.string.okay, null)
                .create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
        	}
        }
   
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
   
        @Override
        protected String doInBackground(String... params) {
        	String webpostaddr="http://203.0.113.10:8050/tablet-password-page.aspx";
        	String postdata=params[0];
        	String resultstr=WebPostAndroidWorker.doInBackground(webpostaddr,postdata);
        	return resultstr;
        }
    }   
    
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch the
     * button; only what=10011 is acted on.
     */
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
		    case 10011://验证码60秒倒计时
		    	// Shows the remaining seconds, for example " 59秒 " after the first tick; at 0 the
		    	// button is re-enabled and its original label restored.
		    	bt_sendyangzhengmaButton.setText(" "+countminute+"秒 ");
		    	if(countminute<=0){
		    		bt_sendyangzhengmaButton.setEnabled(true);
		    		bt_sendyangzhengmaButton.setText("发送验证码");
		    	}
		    	break;

             default:
                 break;
            }
        }
    };	
}
