/*
 * Lets the user type a feedback message and post it to a web page, closing the screen once the
 * server replies with exactly "success". The send menu item cleans, trims and URL-encodes the
 * text, then builds a form-style parameter string that also carries the current phone. SendMsgTask
 * shows a progress dialog while WebPostAndroidWorker performs the post off the main thread.
 */
package com.dalradex.manager;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;

import java.net.URLEncoder;

public class MessageActivity extends SwyActivity {

	private EditText et_messageText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		this.setTitle("反馈消息");
		final ActionBar bar = this.getActionBar();
		// Toggle the "up" arrow in the action bar
		bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		this.et_messageText = (EditText)this.findViewById(R.id.et_message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.message_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.sendmessage_item:
		{
			// Cleaning happens before the emptiness check, so text made only of spaces or removed
			// symbols counts as empty and nothing is sent.
			String message = GlobalVar.clearSpecialSymbols(this.et_messageText.getText().toString().trim());
			if(message.length() <= 0){
				Toast.makeText(this, "消息不能为空?", Toast.LENGTH_LONG).show();
				return super.onOptionsItemSelected(item);
			}

			try {
				// Encoding as UTF-8 keeps characters such as & and = inside the message from
				// splitting the parameter string built next.
				message = URLEncoder.encode(message, "utf-8");

				String params = "code=message" + "&phone=" + GlobalVar.current_phone + "&message=" + message;
				// The parameter string travels as the only element of the varargs array and is
				// read back as params[0].
				new SendMsgTask().execute(new String[]{ params });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class SendMsgTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(MessageActivity.this, "",
					"正在发送数据，请稍候...");
		}

		@Override
		protected void onPostExecute(String result) {
			if(dialog!=null){
				dialog.dismiss();
			}

			// compareTo returns 0 only for an exact match, so any other reply, even one differing
			// in case or spacing, is reported as a failure and the screen stays open.
			int cmp = result.compareTo("success");
			if(cmp == 0){
				Toast.makeText(MessageActivity.this, "消息发送成功!", Toast.LENGTH_LONG).show();
				MessageActivity.this.finish();
			}else
				Toast.makeText(MessageActivity.this, "消息发送失败?", Toast.LENGTH_LONG).show();
		}

		@Override
		protected String doInBackground(String... params) {
			String web = "http://203.0.113.10:8050/tablet-message-page.aspx";
			return WebPostAndroidWorker.doInBackground(web, params[0]);
		}

	}
}
