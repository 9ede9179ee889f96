/*
 * Collects a customer's payment code for an amount given in fen, either by a camera scan or by
 * typing it, and charges it through a server request. The "paytype" extra picks the path:
 * "jialian" uses the JiaLian tasks, and anything else uses the WeChat tasks. When the first reply
 * is not final, a second query task starts with identifiers from that reply. Successful paths
 * finish with RESULTCODE_SCANPAY_OKAY and a "paytypeid" of 12 for alipay or 11 otherwise;
 * server-reported failures finish with RESULTCODE_SCANPAY_CANCEL and an "errorstring". Each task
 * shows ProgressDialogUtil before its request and dismisses it when the reply arrives.
 */
package com.dalradex.wxpay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ScanPayActivity extends SwyActivity {

	public static final int RESULTCODE_SCANPAY_OKAY   = 1114112+1;
	public static final int RESULTCODE_SCANPAY_CANCEL = 1114112+2;

	private String _paytype = "wx";
	/**
	 * Integer string in fen, sent unchanged as totalfee and only converted to yuan for display.
	 */
	private String will_wx_pay_money = ""; // 分

	private EditText  editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scanpay);

		setTitle("微信支付宝扫码支付");

		Intent intent = getIntent();
		// Only "jialian" selects the JiaLian tasks; any other value goes the WeChat way.
		this._paytype = intent.getStringExtra("paytype");

		this.will_wx_pay_money =  intent.getStringExtra("paymoney");

		// With no amount there is nothing to charge, so the screen closes at once, and the return
		// stops the rest of setup.
		if(will_wx_pay_money==null || "".equals(will_wx_pay_money)){
			finish();
			return;
		}

		TextView paymoney = (TextView)findViewById(R.id.tv_paymoney);
		// For example, "1234" becomes 12.34f and is shown as "12.34"; a non-numeric extra makes
		// parseInt throw here.
		int nn_count = Integer.parseInt(will_wx_pay_money);
		float a = nn_count/100.0f;
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数
		String atuo_money = df.format(a);//返回的是String类型的

		paymoney.setText("金额："+atuo_money+" 元");


		Button snbtn = (Button)findViewById(R.id.btn_scanqrcode);
		snbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startScanQrcode();
			}
		});

		editText = (EditText)findViewById(R.id.et_paynumber);
		editText.addTextChangedListener(textWatcher);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//处理扫描结果
		if (12017 == requestCode) {

			// Only request code 12017, the one gotoScanQrcode uses, is handled here; a cancelled
			// scan leaves the screen open for another try.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// CaptureActivity returns the decoded text under "result", which is used as the
				// payment code.
				String scanResult = bundle.getString("result");

				if(this._paytype.compareTo("jialian")==0){
					new GotoPayByJiaLianTask().execute(scanResult);
				}else{
					new GotoPayByWeiXinTask().execute(scanResult);
				}

			}
		}else{

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			// The home button closes the screen without setting a result, so the caller gets
			// RESULT_CANCELED.
			case android.R.id.home: {

				this.finish();
			}
			break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void startScanQrcode(){

		// The scanner opens only when the camera permission check returns true.
		if(DevicePermissionUtil.checkHadCameraPermission(ScanPayActivity.this)){
			gotoScanQrcode();
		}
	}

	private void gotoScanQrcode(){

		Intent intent = new Intent(ScanPayActivity.this,CaptureActivity.class);
		intent.putExtra("title", "扫一扫支付二维码");
		startActivityForResult(intent, 12017);
	}

	/**
	 * Sends the payment code with the amount; the "state" field of the JSON reply decides between
	 * completing, querying again, or cancelling with the server's error text.
	 */
	private class GotoPayByWeiXinTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute(){

			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在请求支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if(result!=null){

				try {
					JSONTokener jsonParser=new JSONTokener(result);
					JSONObject  jsonObject = (JSONObject) jsonParser.nextValue();

					String state = jsonObject.getString("state");
					if(state.compareTo("success")==0){  // 表示交易完成，

						completedScanPay(11);

					}else if(state.compareTo("userpaying")==0){   // 用户支付中

						String out_trade_no = jsonObject.getString("out_trade_no");

						// The order number from this reply keys the follow-up query, which makes
						// the final decision.
						new QueryWeiXinPayStateTask().execute(out_trade_no);


					}else {

						String errorString  = jsonObject.getString("errorstring");
						Intent data = new Intent();
						data.putExtra("errorstring",errorString);
						setResult(RESULTCODE_SCANPAY_CANCEL, data);
						finish();

					}

				} catch (Exception e) {
					// Unparseable JSON or a missing key ends the screen with no result set, as
					// does a null reply below.
					Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
					finish();
				}


			}else{

				Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
				finish();
			}
		}


		@Override
		protected String doInBackground(String... params) {
			String auqc_out_trade_no = params[0];   // 扫一扫得到的付款码
			String nested_posturl = "";
			// authcode is the scanned or typed payment code, and totalfee is the amount in fen.
			String postdata ="code=wx-payment&phone="+ GlobalVar.current_phone + "&totalfee=" +will_wx_pay_money+ "&authcode="+ auqc_out_trade_no;
			String result = WebPostAndroidWorker.doInBackground(nested_posturl,postdata);
			return result;
		}

	}

	/**
	 * Asks the server for the final state of a WeChat order. doInBackground returns "success", the
	 * server's errorstring, a fixed failure text when no reply came, or an empty string when
	 * parsing fails. onPostExecute treats anything but "success" as a cancellation carrying that
	 * text.
	 */
	private class QueryWeiXinPayStateTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute(){

			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在完成支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if(result.compareTo("success")==0){

				completedScanPay(11);
			}else {

				Intent data = new Intent();
				data.putExtra("errorstring",result);
				setResult(RESULTCODE_SCANPAY_CANCEL, data);
				finish();

			}
		}


		@Override
		protected String doInBackground(String... params) {

			String out_trade_no = params[0];
			String nested_posturl = "";
			String postdata = "code=wx-pay-query&phone="+ GlobalVar.current_phone + "&out_trade_no="+ out_trade_no;
			String result = "";
			String http_result = WebPostAndroidWorker.doInBackground(nested_posturl,postdata);
			if(http_result!=null){

				try {
					JSONTokener jsonParser=new JSONTokener(http_result);
					JSONObject  jsonObject = (JSONObject) jsonParser.nextValue();

					String state = jsonObject.getString("state");
					if(state.compareTo("success")!=0){  // 明确当成错误了
						result  = jsonObject.getString("errorstring");
					}else{

						result = "success";
					}

				} catch (Exception e) {

				}

			}else{
				result = "请求失败?";
			}

			return result;
		}

	}

	/**
	 * Same flow as the WeChat task, sent to the JiaLian page, but a successful reply also carries
	 * status, transaction_id, pay_type, total_fee and out_trade_no for the follow-up query.
	 */
	private class GotoPayByJiaLianTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute(){

			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在请求支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if(result!=null){

				try {
					JSONTokener jsonParser=new JSONTokener(result);
					JSONObject  jsonObject = (JSONObject) jsonParser.nextValue();

					String state = jsonObject.getString("state");
					if(state.compareTo("success")==0){  // 表示交易完成，

						String status = jsonObject.getString("status");
						String jl_tranid = jsonObject.getString("transaction_id");
						String pay_type  = jsonObject.getString("pay_type");
						String total_fee = jsonObject.getString("total_fee");
						String out_trade_no = jsonObject.getString("out_trade_no");

						// Status "2" completes at once, reporting 12 when pay_type is alipay and
						// 11 otherwise.
						if(status.compareTo("2")==0){  //提示支付完成
							if(pay_type.compareTo("alipay")==0){
								completedScanPay(12);
							}else{
								completedScanPay(11);
							}

						}else{                         // 不是等于2 尝试再次查询
							// The argument order must match params[0], [1] and [2] as read in
							// QueryJiaLianPayStateTask.doInBackground.
							new QueryJiaLianPayStateTask(pay_type).execute(jl_tranid,out_trade_no,total_fee);
						}

					}else {

						String errorString  = jsonObject.getString("errorstring");
						Intent data = new Intent();
						data.putExtra("errorstring",errorString);
						setResult(RESULTCODE_SCANPAY_CANCEL, data);
						finish();

					}

				} catch (Exception e) {

				}


			}else{

				Toast.makeText(getApplicationContext(), "请求失败?", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String auqc_out_trade_no = params[0];
			String nested_posturl = "http://203.0.113.10:8050/tablet-jialianpay-page.aspx";
			String postdata ="code=jialian-payment-authcode&phone="+ GlobalVar.current_phone + "&totalfee=" +will_wx_pay_money+ "&authcode="+ auqc_out_trade_no;
			String result = WebPostAndroidWorker.doInBackground(nested_posturl,postdata);
			return result;
		}

	}

	private class QueryJiaLianPayStateTask extends AsyncTask<String, Void, String> {

		/**
		 * Carried over from the first reply so a confirmed payment reports 12 for alipay and 11
		 * otherwise.
		 */
		private String jl_paytype = "wx";

		QueryJiaLianPayStateTask(String paytype){

			this.jl_paytype = paytype;
		}

		@Override
		protected void onPreExecute(){

			ProgressDialogUtil.showProgressDialog(ScanPayActivity.this, "正在完成支付...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			if(result.compareTo("success")==0){

				if(jl_paytype.compareTo("alipay")==0){
					completedScanPay(12);
				}else{
					completedScanPay(11);
				}

			}else {

				Intent data = new Intent();
				data.putExtra("errorstring",result);
				setResult(RESULTCODE_SCANPAY_CANCEL, data);
				finish();

			}
		}

		@Override
		protected String doInBackground(String... params) {
			String jailian_tranid = params[0];
			String out_trade_no = params[1];
			String money_full = params[2];
			String nested_posturl = "http://203.0.113.10:8050/tablet-jialianpay-page.aspx";
			String postdata ="code=jialian-pay-query&phone="+ GlobalVar.current_phone + "&totalfee=" +money_full+ "&out_trade_no="+ out_trade_no + "&transaction_id="+jailian_tranid;
			String result = "";
			String http_result = WebPostAndroidWorker.doInBackground(nested_posturl,postdata);
			if(http_result!=null){

				try {
					JSONTokener jsonParser=new JSONTokener(http_result);
					JSONObject  jsonObject = (JSONObject) jsonParser.nextValue();

					String state = jsonObject.getString("state");
					if(state.compareTo("success")!=0){  // 明确当成错误了
						result  = jsonObject.getString("errorstring");
					}else{

						result = "success";
					}

				} catch (Exception e) {
					// An empty result is not "success", so a parse failure ends as a cancellation
					// with an empty errorstring.
					result = "";
				}

			}else{
				result = "请求失败?";
			}

			return result;
		}

	}

	/**
	 * Every successful path ends here, and the caller reads paytypeid from the result Intent after
	 * RESULTCODE_SCANPAY_OKAY.
	 */
	private void completedScanPay(int paytypeid){

		Intent data = new Intent();
		data.putExtra("paytypeid",paytypeid);
		setResult(RESULTCODE_SCANPAY_OKAY, data);
		finish();
	}


	private TextWatcher textWatcher  = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String scanResult = s.toString();

			// Each edit that leaves exactly 18 characters starts a new payment task, so typing a
			// code to that length pays without pressing a button.
			if (18 == scanResult.length()) {

				if(_paytype.compareTo("jialian")==0){
					new GotoPayByJiaLianTask().execute(scanResult);
				}else{
					new GotoPayByWeiXinTask().execute(scanResult);
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
