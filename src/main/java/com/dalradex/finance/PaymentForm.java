/*
 * Edits and saves a payment to a supplier. The supplier, worker and settle account spinners are
 * filled from GlobalVar lists, and the selected supplier's debt is shown; at start the debts are
 * fetched from the server and written into the cached supplier items. On done, slotokay checks the
 * amount against that debt and fills _datas and _okayItem, which AUSupplierToServerTask then reads
 * to post the bill. A non-empty reply becomes the bill number, printing is offered, and the bill
 * goes back to the caller as the activity result.
 */
package com.dalradex.finance;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectTimeUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncPayReceBill;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

// 付款单编辑程序

public class PaymentForm extends SwyActivity{
	/**
	 * Its text is read back as the bill's "dt" field, so the format is whatever getCurrentTime or
	 * the picker supply.
	 */
	private Button btchoosetime = null;
	/**
	 * Upload fields. slotokay clears and refills them, and then the background task reads them.
	 */
	private Map<String, String> _datas = new HashMap<String, String>();
	/**
	 * The bill built on done. Its number is set only after a non-empty server reply, and the same
	 * object is printed and returned to the caller.
	 */
	private PaymentBillItem _okayItem=new PaymentBillItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		
		this.setTitle("付款单");
		//切换返回箭头的显示
		final ActionBar bar = getActionBar();
		// XOR flips only the home-as-up bit of the current options, and the mask keeps other bits
		// unchanged; the arrow press arrives in onOptionsItemSelected as android.R.id.home.
		bar.setDisplayOptions(bar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		
		final Spinner spsupplierlist = (Spinner)findViewById(R.id.sp_supplier);
		// Any selection change, including one made by selectThisSupplier, rereads the debt for the
		// newly selected supplier.
		spsupplierlist.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				refreshDebt();
			}
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		
		btchoosetime = (Button)findViewById(R.id.btn_choosetime);
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SelectTimeUtil pop = new SelectTimeUtil();
				pop.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() {
					@Override
					public void onSelectedReturn(String dt, String time) {
						// The picked date and time overwrite the button text, joined by one space.
						btchoosetime.setText(dt+" "+time);
					}
				});
				pop.PopUpDlg(PaymentForm.this);
			}
		});
		
		//加载供货商列表
		initSupplierList();
		//加载售货员列表
		initWorkerList();
		
		//结算帐户列表
		initSettleAccountList();
		
		// This must run after initSupplierList, because setSelection needs the adapter already
		// filled.
		Intent intent = getIntent();
		if (intent.hasExtra("selectnumber")) {
			String number = intent.getStringExtra("selectnumber");
			selectThisSupplier(number);
		}
		
		// This starts last, so until it returns the debt shown comes from the cached supplier
		// items.
		new GetAllDebtsTask().execute();
	}
	// 选中该供货商
	private void selectThisSupplier(String number){
		final Spinner spsupplierlist = (Spinner)findViewById(R.id.sp_supplier);
		// Spinner positions equal _supplierItems indexes because initSupplierList builds the
		// labels in list order. There is no break, so with duplicate numbers the last match stays
		// selected.
		for (int f=0; f<GlobalVar._supplierItems.size();f++){
			SupplierItem item=GlobalVar._supplierItems.get(f);
			if (item.number.compareTo(number)==0){
				// 选中
				spsupplierlist.setSelection(f);				
			}
		}
	}
	// 显示欠款
	private void refreshDebt(){
		final Spinner spsupplierlist = (Spinner)findViewById(R.id.sp_supplier);
		int postion = spsupplierlist.getSelectedItemPosition();
		// 供货商列表为空时没有选中项
		if (postion<0){
			return;
		}
		// The debt is read from the item PlatformFunc returns for that number, which is the object
		// GetAllDebtsTask updates.
		SupplierItem item = PlatformFunc.getSupplierItem(GlobalVar._supplierItems.get(postion).number);
		if (item!=null){
			TextView tvdebt = (TextView)findViewById(R.id.tv_debtpromit);
			Log.d("Payment debt: ",String.valueOf(item.debt));
			tvdebt.setText("欠供应商金额之和："+GlobalVar.getF2(item.debt)+" 元");
		}
	}

	private void initSupplierList(){
		final Spinner spsupplierlist = (Spinner)findViewById(R.id.sp_supplier);
		// 供货商列表
		String[] Supplierlist=new String[GlobalVar._supplierItems.size()];
		for (int i=0; i<GlobalVar._supplierItems.size(); i++){
			// Each label is "number name", for example "001 Supplier".
			Supplierlist[i]=GlobalVar._supplierItems.get(i).number+" "+
					GlobalVar._supplierItems.get(i).name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, Supplierlist);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		spsupplierlist.setAdapter(adapter);		
	}
	private void initWorkerList(){
		final Spinner spbusinessmanList = (Spinner)findViewById(R.id.sp_workerman);
		// 售货员列表
		String[] wklist=new String[GlobalVar._workerlist.size()];
		for (int i=0; i<GlobalVar._workerlist.size(); i++){
			// Only names are shown. slotokay maps the position back to this list to get the
			// worker's phone.
			wklist[i]=GlobalVar._workerlist.get(i).name;
		}
		ArrayAdapter<String> wkadapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, wklist);
		wkadapter.setDropDownViewResource(R.layout.dropdown_stytle);
		spbusinessmanList.setAdapter(wkadapter);		
	}
	private void initSettleAccountList(){
		final Spinner spaccountList = (Spinner)findViewById(R.id.sp_settleaccount);
		// 结算帐户列表
		String[] list=new String[GlobalVar._settleaccountslist.size()];
		for (int i=0; i<GlobalVar._settleaccountslist.size(); i++){
			// Names are shown, and slotokay picks the account id by the same position.
			list[i]=GlobalVar._settleaccountslist.get(i).name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		spaccountList.setAdapter(adapter);				
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.donecancel_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item1) {
		// Home and cancel discard the form and finish without setting a result. Done only starts
		// the save; the activity closes later from the print dialog.
		switch (item1.getItemId()) {
		case android.R.id.home:
		case R.id.cancel_item:
			{
			// 放弃修改，直接退出
			hideKeyboard();
			finish();
			break;
			}
		case R.id.done_item:
			{ // 完成修改
			slotokay();
			break; 
			}
		} 
		return super.onOptionsItemSelected(item1);
	}
	
	/**
	 * Unparsable text such as "" or "abc" yields 0, so an empty amount fails the payprice check
	 * and an empty discount counts as 0.
	 */
	private float convertToFloat(String value) {
		float pricevalue;
		try {
			pricevalue = Float.parseFloat(value);
		} catch (Exception e1) {
			e1.printStackTrace();
			pricevalue=0;
		}
		return pricevalue;
	}

   /**
    * Checks run in order: the supplier's debt must be positive, then the amount must lie in (0,
    * debt]. Returns false after a toast; true only means the upload was started.
    */
   private boolean slotokay(){
	   final Spinner spsupplierlist = (Spinner)findViewById(R.id.sp_supplier);
	   final String suppliernumber;
	   if (GlobalVar._supplierItems.size()>0){
		   suppliernumber = GlobalVar._supplierItems.get(spsupplierlist.getSelectedItemPosition()).number;
	   } else {
		   suppliernumber = "";
	   }
	   // 欠供货商的余额
	   SupplierItem item = PlatformFunc.getSupplierItem(suppliernumber);
	   final float debtmoney;
	   if (item!=null){
		   debtmoney = item.debt;
	   } else {
		   debtmoney = 0;
	   }
	   if (debtmoney<=0){
			Toast toast1 = Toast.makeText(this, "不存在欠供应商款!", 
					Toast.LENGTH_LONG);
			toast1.show();
			return false;		   
	   }
	   final Spinner spsettleaccount = (Spinner)findViewById(R.id.sp_settleaccount);
	   final String settleaccountid;
	   if (GlobalVar._settleaccountslist.size()>0){
		   settleaccountid = GlobalVar._settleaccountslist.get(spsettleaccount.getSelectedItemPosition()).id;
	   } else {
		   settleaccountid = "";
	   }
	   
	   final Spinner spbusinessmanList = (Spinner)findViewById(R.id.sp_workerman);
	   final String bussinessmanid;
	   // Falls back to an empty id when there are no workers or no selection. The selected
	   // worker's phone is sent as the businessman.
	   if (GlobalVar._workerlist.size()>0 && spbusinessmanList.getSelectedItemPosition()>=0){
		   bussinessmanid = GlobalVar._workerlist.get(spbusinessmanList.getSelectedItemPosition()).phone;
	   } else {
		   bussinessmanid = "";
	   }

	   final EditText edit_payprice = (EditText)findViewById(R.id.edit_money);
	   final float payprice =convertToFloat(edit_payprice.getText().toString());
	   // With a debt of 150, an amount of 150 passes, while 150.01 and 0 are rejected.
	   if (payprice<=0 || payprice>debtmoney){
		   Toast toast1 = Toast.makeText(this, "实付金额只能大于零，且小于等于欠款金额!", 
					Toast.LENGTH_LONG);
		   toast1.show();
			return false;		   
	   }
	   
	   // A negative discount is clamped to 0. The discount is not compared with the debt.
	   float youhui2 = convertToFloat(((EditText)findViewById(R.id.edit_youhui)).getText().toString());
	   if (youhui2<0){
		   youhui2=0;
	   }
	   final String datatime = btchoosetime.getText().toString().trim();
	   final String info = GlobalVar.clearSpecialSymbols(((EditText)findViewById(R.id.edit_info)).getText().toString());
	   // 将数据上传到服务器:
	   _datas.clear();
	   // "code" selects the server action. workerid is the logged-in staff phone, while
	   // businessman is the worker picked in the spinner.
	   _datas.put("code","put-payment-bill");
	   _datas.put("phone",GlobalVar.current_phone);
	   _datas.put("suppliernumber", suppliernumber);
	   _datas.put("workerid", GlobalVar._staff_phone);
	   _datas.put("paymoney", String.valueOf(payprice));
	   _datas.put("youhui", String.valueOf(youhui2));
	   _datas.put("settleaccountid", settleaccountid);
	   _datas.put("businessman", bussinessmanid);
	   _datas.put("dt", datatime);
	   _datas.put("info",info);
	   
		// The number stays blank until the server replies; paytype and state are fixed at 0.
		_okayItem.number="";
		_okayItem.suppliernumber=suppliernumber;
		_okayItem.paymoney=payprice;
		_okayItem.youhui=youhui2;
		_okayItem.paytype=0;
		_okayItem.settleaccountid = settleaccountid;
		_okayItem.dt = datatime;
		_okayItem.businessman = bussinessmanid;
		_okayItem.workerid = GlobalVar._staff_phone;
		_okayItem.state = 0;
		_okayItem.info=info;
	   
	   // The task reads _datas and _okayItem as filled above.
	   new AUSupplierToServerTask().execute();
		
	   return true;
   }
   
	//--------- 付款单上传服务器，自动获取编号 ----------------------
	private class AUSupplierToServerTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				result = UploadFiles.post("http://203.0.113.10:8050/tablet-recepay-page.aspx", _datas, null);
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException turns into an empty reply, which onPostExecute reports as a
				// failure.
				result="";
			}
			return result;
		}
		
		@Override
		protected void onPreExecute(){
			ProgressDialogUtil.showProgressDialog(PaymentForm.this, "正在保存数据...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Any non-empty reply is taken as the new bill number.
			if (result.length()>0){
				// 保存成功
				_okayItem.number=result;
				gotoPrintBill();
			}else{
				// 保存失败
				Toast.makeText(PaymentForm.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}		
	}
	// 打印付款单
	private void gotoPrintBill(){
		// The dialog can't be cancelled, so the user must pick a button, and both buttons finish
		// the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.customDialog);
		builder.setTitle("打印单据?")
		.setPositiveButton("打印",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PrintFuncPayReceBill printfunc = new PrintFuncPayReceBill(_okayItem);
					LocalPrintQunueBt localPrintQunueBT = GlobalVar.jabberserver.getLocalQunueBT();
					// Without a Bluetooth queue the print is skipped, but the activity still
					// finishes and returns the bill.
					if (localPrintQunueBT != null)
						localPrintQunueBT.addToQunue(printfunc);
					finishThisActivity();
				}
			})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	finishThisActivity();
                }
            })
		.setCancelable(false)
		.show();	   
	}
	
	private void finishThisActivity(){
		hideKeyboard();
		Intent intent=new Intent(); 
		// The caller receives result code 4097 with the bill under "paybillitem"; the cancel path
		// sets no result.
		intent.putExtra("paybillitem",_okayItem);
		// 设置返回值
		setResult(4097,intent);		
		finish();
	}
	
	private void hideKeyboard(){
	  InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	  // Focus and window token are checked before use because either can be null, for example when
	  // no view has focus.
	  if (imm.isActive() && getCurrentFocus()!=null){
		  if (getCurrentFocus().getWindowToken()!=null){
			  imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 
				  InputMethodManager.HIDE_NOT_ALWAYS);
		  }
	  }
	}
	
	/**
	 * Updates the shared supplier item in place, so refreshDebt and slotokay see the new debt.
	 * Unknown numbers are ignored.
	 */
	private void updateNewDebtToSupplier(String number, float debt){
		SupplierItem item = PlatformFunc.getSupplierItem(number);
		if (item!=null){
			item.debt = debt;
		}
	}
	
	//--------- 从服务器上获取欠款信息 ------------------------
	private class GetAllDebtsTask extends AsyncTask<String,Void,String>{
		@Override
		protected String doInBackground(String... params) {
			String url = "http://203.0.113.10:8050/tablet-recepay-page.aspx";
			// A form-encoded body selects the debt query for the current phone.
			String data = "code=get-all-supplier-debt&phone="+GlobalVar.current_phone;
			return WebPostAndroidWorker.doInBackground(url, data);
		}
		
		@Override
		protected void onPreExecute(){
			ProgressDialogUtil.showProgressDialog(PaymentForm.this, "正在查询欠款...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// A null or empty reply changes nothing and shows no message.
			if (result!=null && result.length()>0) {
				// 查询成功
				try {
					// Expects {"contents":[{"number":...,"debt":...},...]} and applies each
					// entry's debt to its matching supplier.
					JSONObject mapjsobject = (JSONObject) new JSONTokener(result).nextValue();	
					String strcontent = "contents";	   
					JSONArray jsarray =mapjsobject.getJSONArray(strcontent);
					for(int i=0;i<jsarray.length();i++){
						JSONObject jointmpt = jsarray.getJSONObject(i);
						String number = jointmpt.getString("number");
						float debt = (float)jointmpt.getDouble("debt");
						updateNewDebtToSupplier(number, debt);
					}
				} catch (Exception ex) { 
					// Entries applied before a parse error stay applied.
					ex.printStackTrace();
					Toast.makeText(PaymentForm.this, "查询欠款失败!", Toast.LENGTH_SHORT).show();
				}
				// Runs even after a parse error, so the display shows whatever debts were updated.
				refreshDebt();
			}
		}
	}
}
