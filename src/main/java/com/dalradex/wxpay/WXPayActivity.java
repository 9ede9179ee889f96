/*
 * Displays a WeChat Pay QR code for an amount handed in by the calling screen, and reports the
 * payment outcome back through setResult. onCreate reads the intent extras and starts
 * GetCodeUrlTask, which posts them to the server. On success that task stores the returned trade
 * number, renders the code URL as a QR bitmap and messages mHandler, which starts a QueryThread;
 * mHandler later turns the MESSAGE_QUERY_COMPLETED code into a result and finishes.
 * this_out_trade_no is shared state: while it is empty, leaving simply closes the screen, and once
 * it is set, quitting goes through QuitPayTask.
 */
package com.dalradex.wxpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncSilence;
import com.dalradex.server.WebPostAndroidWorker;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WXPayActivity extends SwyActivity {

	String TAG="com.dalradex.wxpay.MainActivity";


	private ImageView iv_QRcode=null;
	private Button bt_quitpayButton=null;
	/**
	 * Kept so the print menu item can queue the same QR image; it stays null until the code URL
	 * arrives.
	 */
	private Bitmap qr_bitmap=null;
	/**
	 * Stays empty until the server confirms an order; the quit button and the key handler test its
	 * length to decide whether the order must be cancelled first.
	 */
	private String this_out_trade_no="";

	public static final int MESSAGE_QUERY_BEGIN = 0;
	public static final int MESSAGE_QUERY_COMPLETED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.wxpay);

		setTitle("微信支付-扫一扫二维码");

		Intent reintent = getIntent();
		// paymoney is a whole number of hundredths of a yuan; it is parsed as an int, so a missing
		// or non-numeric extra makes parseInt throw and onCreate fail.
		String ppaymoney = reintent.getStringExtra("paymoney");
		String strbody = reintent.getStringExtra("body");
		int months = reintent.getIntExtra("months", 0);
		float money = reintent.getFloatExtra("money", Float.valueOf(0));

		TextView tv_promit = (TextView) findViewById(R.id.tv_promit);
		
		float actpaymoney_y = 0;
		int ppaymoney_f = Integer.parseInt(ppaymoney);  
		// Casting to float before dividing keeps the fraction: "1234" gives 12.34 and shows as
		// 12.34 元, while "5" shows as 0.05.
		actpaymoney_y = (float)ppaymoney_f/100;
		tv_promit.setText("金额：" + new DecimalFormat("0.00").format(actpaymoney_y) + " 元");

		iv_QRcode = (ImageView) findViewById(R.id.iv_QRcode);
		bt_quitpayButton = (Button) findViewById(R.id.bt_quitpay);
		bt_quitpayButton.setOnClickListener(new OnQuitPayClickListener());

		// Arguments go in the order GetCodeUrlTask reads them (paras[0] amount, [1] body, [2]
		// months, [3] money); months and money travel as strings, e.g. "0" and "0.0" when the
		// extras are absent.
		new GetCodeUrlTask().execute(ppaymoney, strbody, String.valueOf(months),String.valueOf(money));

	}


	
	private class OnQuitPayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// No order has been created yet, so there is nothing to cancel and the screen just
			// closes.
			if (this_out_trade_no.length() > 0) {
				new QuitPayTask().execute();
			} else {
				finish();
			}
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.mprintqr_item:
				// Printing needs the QR image to exist; if either the bitmap or the local print
				// queue is missing, the item is still consumed and nothing happens.
				if (qr_bitmap != null) {
					PrintFuncSilence localprintTask = new PrintFuncSilence(qr_bitmap);
					LocalPrintQunueBt localPrintQunueBt=GlobalVar.jabberserver.getLocalQunueBT();
					if(localPrintQunueBt!=null) {
						localPrintQunueBt.addToQunue(localprintTask);
						Log.d("ServeOneJabber","一个二维码打印任务投入到队列");
					}

				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.printqrcode_menu, menu);
		return true;
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == android.view.KeyEvent.KEYCODE_SETTINGS)
				| (keyCode == android.view.KeyEvent.KEYCODE_HOME)
				| (keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
			// Once an order exists these keys are consumed, and a confirmation dialog asks before
			// QuitPayTask cancels the order; choosing cancel or dismissing the dialog leaves the
			// payment screen as it was.
			if (this_out_trade_no.length() > 0) {
				new AlertDialog.Builder(this)
						.setMessage("是否退出支付?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										new QuitPayTask()
												.execute();
									}
								})
						.setNegativeButton("取消", null)					
						.setCancelable(true)
						.show();
	
				return true;

			} else {
				
				return super.onKeyDown(keyCode, event);
			}

		} else {
	
			return super.onKeyDown(keyCode, event);
		}

	}



	/**
	 * Result codes returned to the caller; OKAY is set only when the query outcome is 0, and every
	 * CANCEL carries an errorstring extra.
	 */
	public static final int RESULTCODE_WXPAY_OKAY = 1048577; // 成功
	public static final int RESULTCODE_WXPAY_CANCEL = 1048578; // 错误

	private class QuitPayTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(WXPayActivity.this, "",
					WXPayActivity.this.getString(R.string.wait_closepay));
		}

		protected String doInBackground(Void... voids) {

			String queryurl = "http://203.0.113.10:8050/tablet-renew-page.aspx";
			String datastring = "&out_trade_no=" + WXPayActivity.this.this_out_trade_no;
			String parastring = "code=" + "wx-renew-quit";

			parastring = parastring + datastring;
	
			return WebPostAndroidWorker.doInBackground(queryurl, parastring);

		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			String retstate = null;
			String reterror = null;
			boolean localerror=false;

			// A null result from the web worker counts as a local failure; a reply whose state is
			// "error" shows the server's errorstring instead.
			if (result != null) {
				// 成功返回的是一个json格式：
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。

					JSONObject retJSON = (JSONObject) jsonParser.nextValue();
					// 接下来的就是JSON对象的操作了
					retstate = retJSON.getString("state");

					if (retstate.compareTo("error") == 0) {

						reterror = retJSON.getString("errorstring");
						Toast.makeText(getApplicationContext(),
								"请求失败?" + reterror, Toast.LENGTH_SHORT).show();

						return;

					}

				} catch (Exception e) {
				}

			} else {
				localerror = true;
			}

			if (localerror) {
				Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT)
						.show();
			}


		
			return;

		}

	}

	private class GetCodeUrlTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(WXPayActivity.this, "",
					WXPayActivity.this.getString(R.string.wait_codeurl));
		}

		protected String doInBackground(String... paras) {

			// 安排支付页面的请求参数

			String ppaymoney = paras[0];
			String strbody = paras[1];
			// Only the body is encoded, because it is free text placed inside a form-style
			// parameter string; the other values are appended as they are.
			strbody=GlobalVar.encodeUtf8(strbody);
			String months=paras[2];
			String money=paras[3];

	

			String queryurl = "http://203.0.113.10:8050/tablet-renew-page.aspx";
			String datastring = "&totalfee=" + ppaymoney + "&body=" + strbody +"&months="+months+"&money="+money+"&dt="+GlobalVar.getCurrentFullDateTime();
			String parastring = "code=" + "wx-renew";

			parastring = parastring + "&phone=" + GlobalVar.current_phone + datastring;
	
			return WebPostAndroidWorker.doInBackground(queryurl, parastring);

		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			String retstate = null;
			String errorstring = null;
			String code_url = null;
			String out_trade_no = null;
			boolean localerror=false;

			JSONTokener jsonParser;
			JSONObject retJSON;
			if (result != null) {
				// 成功返回的是一个json格式：
				try {
					jsonParser = new JSONTokener(result);
					// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。

					retJSON = (JSONObject) jsonParser.nextValue();
					// 接下来的就是JSON对象的操作了
					retstate = retJSON.getString("state");

					// Only an exact "success" state yields a QR code; any other state closes the
					// screen with the server's errorstring.
					if (retstate.compareTo("success") == 0) {

						// 获得code_url
						code_url = retJSON.getString("code_url");
						out_trade_no = retJSON.getString("out_trade_no");	
						// Stored before the query message is sent, because startQueryPayResult
						// hands this field to QueryThread.
						WXPayActivity.this.this_out_trade_no = out_trade_no;
						// The QR bitmap is 300 by 300 pixels; createQRImage returns null for an
						// empty URL, which leaves the ImageView blank.
						Bitmap bm = ZxingUtils.createQRImage(code_url, 300, 300);
						iv_QRcode.setImageBitmap(bm);
						qr_bitmap = bm;	 //保存二维图像
						 mHandler.sendEmptyMessage(MESSAGE_QUERY_BEGIN);
				
						return;

					} else {

						errorstring = retJSON.getString("errorstring");
						Intent resultIntent = new Intent();
						resultIntent.putExtra("errorstring", errorstring);
						WXPayActivity.this.setResult(RESULTCODE_WXPAY_CANCEL,
								resultIntent);
						WXPayActivity.this.finish();
						return;

					}

				} catch (Exception e) {
					// A malformed reply, or a success reply missing a key, falls through to the
					// generic failure result.
					localerror = true;
				}

			} else {
				localerror = true;
			}

			if (localerror) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("errorstring", "请求失败!");
				WXPayActivity.this.setResult(RESULTCODE_WXPAY_CANCEL,
						resultIntent);
				WXPayActivity.this.finish();
			}

			return;

		}

	}

	/**
	 * arg1 of MESSAGE_QUERY_COMPLETED selects the ending. 0 means paid, 1 means the order was
	 * closed, and any other value is reported as unknown; every case finishes the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_QUERY_BEGIN:
				WXPayActivity.this.startQueryPayResult();
				break;
			case MESSAGE_QUERY_COMPLETED:
				int resultcode = msg.arg1;
				Intent resultIntent = new Intent();
				if (resultcode == 0) {
					// 就是success
					WXPayActivity.this.setResult(RESULTCODE_WXPAY_OKAY,
							resultIntent);
					WXPayActivity.this.finish();
		
				} else if (1 == resultcode) {
					// 支付订单已经关闭
					resultIntent.putExtra("errorstring",
							"支付帐单已经关闭!");
					WXPayActivity.this.setResult(
							RESULTCODE_WXPAY_CANCEL, resultIntent);
					WXPayActivity.this.finish();

				} else {
					// 未知结果。
					resultIntent.putExtra("errorstring", "未知原因!");
					WXPayActivity.this.setResult(
							RESULTCODE_WXPAY_CANCEL, resultIntent);
					WXPayActivity.this.finish();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call starts a new QueryThread bound to mHandler and the current trade number; it runs
	 * once per successful code URL reply.
	 */
	private void startQueryPayResult() {
		// 直接新建thread
		QueryThread queryThread = new QueryThread(WXPayActivity.this, mHandler,
				WXPayActivity.this.this_out_trade_no);
		queryThread.start();
		
	}



}
