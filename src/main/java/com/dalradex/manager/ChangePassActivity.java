/*
 * Lets the user change their password. The form starts with the current phone from GlobalVar,
 * checks the two new-password fields locally, then posts phone, old password and new password to
 * the server through ChangePassTask. The server's reply string decides the outcome: "success"
 * opens a dialog that cannot be cancelled and whose OK button closes this screen, while three
 * known error codes become readable messages and any other reply is shown as received.
 */
package com.dalradex.manager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePassActivity extends SwyActivity {
	
	private EditText et_phoneEditText=null;
	private EditText et_oldpassEditText=null;
	private EditText et_password1=null;
	private EditText et_password2=null;
	private Button bt_startregisterButton=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		this.setTitle("密码更改");
		
		//设置层叠式  
		ActionBar abar = getActionBar(); 
		abar.setDisplayOptions(abar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,  
				ActionBar.DISPLAY_HOME_AS_UP); 
		
		et_phoneEditText=(EditText)this.findViewById(R.id.edit_phone);
		et_phoneEditText.setText(GlobalVar.current_phone);
		
		et_oldpassEditText=(EditText)this.findViewById(R.id.edit_oldpassword);
		et_password1=(EditText)this.findViewById(R.id.edit_password1);
		et_password2=(EditText)this.findViewById(R.id.edit_password2);
		
		this.bt_startregisterButton=(Button)this.findViewById(R.id.bt_registernewuser);
		this.bt_startregisterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String phone=et_phoneEditText.getText().toString();
				String oldpass=et_oldpassEditText.getText().toString();
				String pass1=et_password1.getText().toString();
				String pass2=et_password2.getText().toString();
				// Only the new password is checked, for a minimum length of 6 and for both fields
				// matching; the phone and old password go through unchecked, even when empty.
				if(pass1.length()<6||pass2.length()<6)
					Toast.makeText(ChangePassActivity.this,"密码至少6位数!", Toast.LENGTH_SHORT).show();
				else
				{
					if(pass1.compareTo(pass2)!=0)
						Toast.makeText(ChangePassActivity.this,"两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
					else
					{
						ChangePassTask task = new ChangePassTask();
						// Each value is URL-encoded so characters such as & or = in a password
						// cannot split the form; for example a&b is sent as a%26b.
						task.execute("code=changepassword"+
								"&phone="+encodeParam(phone)+
								"&oldpassword="+encodeParam(oldpass)+
								"&newpassword="+encodeParam(pass1));
					}
				}
			}
		});
	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the fallback that returns the raw
	 * value is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Posts the prepared form off the UI thread while a progress dialog covers the screen, then
	 * turns the server's plain-text reply into a result dialog.
	 */
	private class ChangePassTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ChangePassActivity.this, "", "正在处理数据，请稍候...");
		}


		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any result dialog is shown, whether the change succeeded or failed.
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result.compareTo("success")==0) {
				 LayoutInflater inflater = LayoutInflater.from(ChangePassActivity.this);  
				    View layout = inflater.inflate(R.layout.okdlg , null);  
				    
				    final AlertDialog alertDialog = new AlertDialog.Builder(ChangePassActivity.this)
					.setCancelable(false)
					.setView(layout).create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();      
				    
					// The size is applied after show(), once the dialog window exists; the width
					// comes from okaydialog_width and the height wraps the content.
					alertDialog.getWindow().setLayout(
							getResources().getDimensionPixelSize(R.dimen.okaydialog_width), 
							ViewGroup.LayoutParams.WRAP_CONTENT);
				    
				    TextView tvTitle=(TextView)layout.findViewById(R.id.tv_okaydlgtitle);
				    tvTitle.setText("密码更改成功");
				    
				    Button btn_okay=(Button)layout.findViewById(R.id.bt_okaydlgok);
				    btn_okay.setOnClickListener(new View.OnClickListener() {  
				        @Override  
				        public void onClick(View v) {
				            // Cancelling the dialog and then finishing means the screen closes
				            // only after the user acknowledges the success message.
				            alertDialog.cancel();  
				            
				            finish();
				        }

				    });
			} else {
				
				// Reply codes other than these three are shown unchanged after the failure prefix.
				if (result.compareTo("error//phone")==0) {
					result="此用户不存在";
				}
				else if (result.compareTo("error//password")==0) {
					result="用户旧密码不正确";
				}
				else if (result.compareTo("error//changepassword")==0) {
					result="数据库读写失败";
				}

				AlertDialog ad = new AlertDialog.Builder(ChangePassActivity.this) 
						.setMessage("密码更改失败? - "+result).setPositiveButton(
								R.string.okay, 
								null) 
								.create(); 
				ad.setCanceledOnTouchOutside(true);
				ad.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String str = WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-password-page.aspx",params[0]);

			return str;
		}

	}
	
}
