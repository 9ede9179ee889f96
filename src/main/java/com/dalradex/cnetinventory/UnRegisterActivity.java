/*
 * Lets a logged-in user delete their account behind two checks: a four-digit code made when the
 * screen opens is sent by SMS request to the phone in GlobalVar.current_phone, and the user must
 * type it back before an admin-password dialog appears. The send button passes the phone and code
 * to SendDuanXinTask. On a "success" reply, a one-second Timer counts countminute down from 60 and
 * posts messages to mHandler, which redraws the button and re-enables it at zero. The unregister
 * request goes through UnRegisterUserTask, and only a "success" reply ends the app process.
 */
package com.dalradex.cnetinventory;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.utils.ProgressDialogUtil;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

public class UnRegisterActivity extends SwyActivity {
	private EditText et_yangzhengmaEditText = null;
	private Button bt_sendyangzhengmaButton = null;
	/**
	 * The expected code is made once per onCreate, so every resend from the same screen sends the
	 * same value, and the unregister check compares against it.
	 */
	private String hadsendyanzhengmaString = null;
	/**
	 * Seconds left before a resend is allowed; the timer thread writes it and mHandler reads it.
	 */
	private int countminute = 0;

	// Updates the resend countdown shown on the send button
	private Handler mHandler = new Handler(Looper.myLooper()){
		// Only message code 10011 is handled. Each tick shows the remaining seconds, and once
		// countminute reaches zero or below the send label returns and the button is re-enabled,
		// so the last tick replaces the number.
		public void handleMessage(Message msg){
			switch(msg.what){
				case 10011: {
					bt_sendyangzhengmaButton.setText(" " + countminute + "秒 ");
					if(countminute <= 0) {
						bt_sendyangzhengmaButton.setEnabled(true);
						bt_sendyangzhengmaButton.setText("发送验证码");
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.unregister);
		setTitle("注销帐号");

		ActionBar ab = getActionBar();
		// The mask limits the change to the home-as-up bit, which is set to the opposite of its
		// current state; when it starts off, the up arrow appears and onOptionsItemSelected
		// handles it.
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		// Four-digit verification code (1000-9999)
		hadsendyanzhengmaString = String.valueOf(1000 + new SecureRandom().nextInt(9000));
		et_yangzhengmaEditText = (EditText)findViewById(R.id.edit_yanzhengma);
		bt_sendyangzhengmaButton = (Button)findViewById(R.id.bt_sendyanzhengma);
		bt_sendyangzhengmaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = GlobalVar.current_phone;
				// A phone must be exactly 11 characters; null or any other length blocks sending
				// and asks the user to log in again.
				if(phone != null && 11 == phone.length()) {
					new SendDuanXinTask().execute(new String[] {phone, hadsendyanzhengmaString});
				} else {
					Toast.makeText(UnRegisterActivity.this, "帐号无效,请重新登录!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button bt_unregister = (Button)findViewById(R.id.bt_unregister);
		bt_unregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputString = et_yangzhengmaEditText.getText().toString();
				// This is an exact string match, so spaces around the typed code make it fail.
				if(hadsendyanzhengmaString.equals(inputString)) {
					final View tableOneView = getLayoutInflater().inflate(R.layout.delpayments, null);
					((TextView)tableOneView.findViewById(R.id.tv_promit)).setText("警告：此功能必需管理员权限！");

					AlertDialog.Builder ad = new AlertDialog.Builder(UnRegisterActivity.this);
					ad.setTitle("请输入管理员登录密码").
							setView(tableOneView).
							setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlg, int w) {
									String loginpass = ((EditText)tableOneView.findViewById(R.id.et_loginpass)).getText().toString();
									// An empty password just closes the dialog and sends nothing.
									if(loginpass.length() > 0) {
										String sparam = "code=unregister-user&phone=" + GlobalVar.current_phone + "&password=" + GlobalVar.encodeUtf8(loginpass);
										new UnRegisterUserTask().execute(new String[]{sparam});
									}
								}
							}).
							setNegativeButton("取消", null).
							setCancelable(true).
							show();
				} else {
					Toast.makeText(UnRegisterActivity.this, "验证码错误!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The target-number hint is filled only for a valid 11-character phone, the same test used
		// before sending.
		String phone = GlobalVar.current_phone;
		if(phone != null && 11 == phone.length()) {
			TextView tv_sendphone = (TextView) findViewById(R.id.tv_sendphone);
			tv_sendphone.setText("验证码将会发送到手机号：" + phone);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		// The home item finishes the activity but is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private class SendDuanXinTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(UnRegisterActivity.this, "正在发送验证码...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Any reply other than exactly "success", including null, is treated as a failure.
			if(result != null && result.compareTo("success") == 0) {
				bt_sendyangzhengmaButton.setEnabled(false);
				countminute = 60;
				// The daemon timer first fires after 1000 ms and then every 1000 ms, so its 60
				// ticks post 59 down to 0, and it cancels itself right after posting 0.
				final Timer timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						countminute--;
						Message message = new Message();
						message.what = 10011;
						mHandler.sendMessage(message);
						if(countminute <= 0) {
							timer.cancel();
						}
					}
				}, 1000, 1000);
				Toast.makeText(UnRegisterActivity.this, "发送成功!60秒后可重发!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(UnRegisterActivity.this, "发送失败?", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... params) {
			// Builds the form body from the phone in params[0] and the code in params[1].
			String sparam = "code=verifcode&phone=" + params[0] + "&content=" + params[1];
			String result = WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-senddx-page.aspx", sparam);
			return result;
		}
	}

	private class UnRegisterUserTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(UnRegisterActivity.this, "正在注销帐户...");
		}
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Only an exact "success" leads to the shutdown call; any other reply, which may be
			// null, is appended to the failure toast.
			if(result != null && result.compareTo("success") == 0) {
				GlobalVar.applicationContext.shutdownAppProcess();
			} else {
				Toast.makeText(UnRegisterActivity.this, "注销失败?" + result, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onCancelled() {super.onCancelled();}
		@Override
		protected String doInBackground(String... ps) {
			return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-register-user.aspx", ps[0]);
		}
	}

}
