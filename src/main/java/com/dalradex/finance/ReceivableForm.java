/*
 * Records a customer receipt (a payment against the customer's outstanding debt) and saves it to a
 * server. On creation it fills the customer, worker and settle-account spinners from shared
 * GlobalVar lists, optionally preselects a customer, and starts a background fetch that overwrites
 * the cached debt on matching CustomerItem objects. The done menu item validates the form, fills
 * _datas and _okayItem, and posts them in the background. A non-empty reply becomes the bill
 * number, the user may queue a print job, and the bill item is returned as the activity result.
 */
package com.dalradex.finance;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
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
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.ReceviableBillItem;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReceivableForm extends SwyActivity {
	private Button btchoosetime = null;
	/**
	 * Form fields for the save request; slotokay refills them just before AUReceivableToServerTask
	 * reads them on its background thread.
	 */
	private Map<String, String> _datas = new HashMap<String, String>(); 
	/**
	 * Mirrors the submitted form. Its number comes from the server reply, and it is handed to the
	 * printer and returned in the result intent.
	 */
	private ReceviableBillItem _okayItem = new ReceviableBillItem();
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivable);
        this.setTitle("收款单");
		ActionBar actionBar = getActionBar();
		// The mask limits the change to the home-as-up bit, and the XOR flips it: off becomes on,
		// and on becomes off.
		actionBar.setDisplayOptions(
			actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);        
        
        Spinner spcustomer = (Spinner) findViewById(R.id.sp_customer);
        // Every selection change, including one made by selectThisCustomer, re-shows that
        // customer's cached debt.
        spcustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				refreshDebt();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
        });
        
		btchoosetime = (Button) findViewById(R.id.btn_choosetime);
    	// The button label doubles as the chosen time; slotokay reads this text back and sends it
    	// as "dt".
    	btchoosetime.setText(GlobalVar.getCurrentTime());
        btchoosetime.setOnClickListener(new Button.OnClickListener(){  
			@Override  
			public void onClick(View v) {
	    		SelectTimeUtil util = new SelectTimeUtil();
	    		util.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener(){
					@Override
					public void onSelectedReturn(String date, String time) {
						btchoosetime.setText(date+" "+time);
					}        			
            	});
            	util.PopUpDlg(ReceivableForm.this);
			}   
        });
        
        // Adapters must exist before selectThisCustomer, whose setSelection positions index into
        // them.
        initCustomerList();

		initWorkerList();

		initSettleAccountList();
		
		Intent intent = getIntent();
		if(intent.hasExtra("selectnumber")) {
			selectThisCustomer(intent.getStringExtra("selectnumber"));
		}
		// Until this task returns, refreshDebt and slotokay use whatever debt values were already
		// cached.
		new GetAllDebtsTask().execute();
    }

	/**
	 * Exact string match via compareTo; if several customers match, the last one wins, and if none
	 * match the selection is left unchanged.
	 */
	private void selectThisCustomer(String selectnumber) {
		Spinner ch = (Spinner) findViewById(R.id.sp_customer);
		for(int i=0; i<GlobalVar._customerItems.size(); i++) {
			if(GlobalVar._customerItems.get(i).number.compareTo(selectnumber) == 0) {
				ch.setSelection(i);
			}
		}
	}

	private void refreshDebt() {
        Spinner spcustomer = (Spinner) findViewById(R.id.sp_customer);
        // Spinner positions equal indexes into GlobalVar._customerItems because initCustomerList
        // builds the adapter in list order.
        int idx = spcustomer.getSelectedItemPosition();
        // no customer selected (e.g. empty customer list)
        if(idx < 0 || idx >= GlobalVar._customerItems.size()) {
        	return;
        }
		// Re-fetches the item by number; if PlatformFunc returns null, the previous text stays on
		// screen.
		CustomerItem one = PlatformFunc.getCustomerItem(GlobalVar._customerItems.get(idx).number);
		if(one != null) {
			TextView tvdebtperomit = (TextView) findViewById(R.id.tv_debtpromit);
			Log.d("Reveivable debt: ", String.valueOf(one.debt));
			tvdebtperomit.setText("客户所欠金额之和："+GlobalVar.getF2(one.debt)+" 元");
		}
	}

	private void initCustomerList() {
        // Each entry reads "number name", in list order, so a spinner position maps straight back
        // to a customer.
        String[] strcustomerlist = new String[GlobalVar._customerItems.size()];
        for(int i=0; i<GlobalVar._customerItems.size(); i++) {
        	strcustomerlist[i] = GlobalVar._customerItems.get(i).number+" "+GlobalVar._customerItems.get(i).name;
        }
        ArrayAdapter<String> customerlist = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, strcustomerlist);
        customerlist.setDropDownViewResource(R.layout.dropdown_stytle);
        Spinner ch = (Spinner) findViewById(R.id.sp_customer);
        ch.setAdapter(customerlist);
	}

    private void initWorkerList() {
    	// slotokay reads the phone of the worker at the same position, so this order must match
    	// GlobalVar._workerlist.
    	String[] str = new String[GlobalVar._workerlist.size()];
    	for(int i=0; i<str.length; i++) {
    		str[i] = GlobalVar._workerlist.get(i).name;
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, str);
    	adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        Spinner ch = (Spinner) findViewById(R.id.sp_workerman);
        ch.setAdapter(adapter);
    }
    
    private void initSettleAccountList() {
    	// slotokay reads the id of the account at the same position.
    	String[] str = new String[GlobalVar._settleaccountslist.size()];
    	for(int i=0; i<str.length; i++) {
    		str[i] = GlobalVar._settleaccountslist.get(i).name;
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, str);
    	adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        Spinner ch = (Spinner) findViewById(R.id.sp_settleaccount);
        ch.setAdapter(adapter);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.donecancel_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and cancel close without saving. Done only starts the save, and the activity closes
		// later from the print dialog.
		switch (item.getItemId()) {
    		case android.R.id.home:
    		case R.id.cancel_item:
    			hideKeyboard();
    			finish();
    			break;
    		case R.id.done_item:
    			slotokay();
    			break;
    		default:
    			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Text that fails to parse, such as "abc", yields 0. This rejects the payment amount and means
	 * no discount.
	 */
	private float convertToFloat(String strfloat) {
		float f = 0;
		try {
			f = Float.parseFloat(strfloat);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return f;
	}
	/**
	 * Each check shows a toast and returns false. True means the save task was started, but
	 * onOptionsItemSelected ignores the value.
	 */
	private boolean slotokay() {
        Spinner spcustomer = (Spinner) findViewById(R.id.sp_customer);
        String customernumber = "";
        if(GlobalVar._customerItems.size() > 0) {
        	customernumber = GlobalVar._customerItems.get(spcustomer.getSelectedItemPosition()).number;
        }
		CustomerItem customeritem = PlatformFunc.getCustomerItem(customernumber);
		float debt = 0;
		if(customeritem != null) {
			debt = customeritem.debt;
		}
		// Uses the cached debt, so if GetAllDebtsTask has not finished yet, an older value decides
		// this check.
		if(debt <= 0) {
			Toast.makeText(this, "客户不存在欠款!", Toast.LENGTH_LONG).show();
			return false;
		}
		
		String settleaccountid = "";
        Spinner spsettleaccount = (Spinner) findViewById(R.id.sp_settleaccount);
        if(GlobalVar._settleaccountslist.size() > 0) {
        	settleaccountid = GlobalVar._settleaccountslist.get(spsettleaccount.getSelectedItemPosition()).id;
        }
        
        Spinner spworker = (Spinner) findViewById(R.id.sp_workerman);
        String businessman = "";
        if(GlobalVar._workerlist.size() > 0) {
        	businessman = GlobalVar._workerlist.get(spworker.getSelectedItemPosition()).phone;
        }
        		
        EditText edit_money = (EditText) findViewById(R.id.edit_money);
        float paymoney = convertToFloat(edit_money.getText().toString());
        // With a debt of 100, a payment of 100 passes, while 100.5 or 0 is rejected.
        if((paymoney <= 0) || (paymoney > debt)) {
        	Toast.makeText(this, "实收金额只能大于零，且小于等于欠款金额!", Toast.LENGTH_LONG).show();
        	return false;
        }
        EditText edit_youhui = (EditText) findViewById(R.id.edit_youhui);
        float youhui = convertToFloat(edit_youhui.getText().toString());
        // A negative discount is clamped to 0; there is no upper bound check against the debt.
        if(youhui < 0) {
        	youhui = 0;
        }
        String strdt = btchoosetime.getText().toString().trim();
        EditText etinfo = (EditText) findViewById(R.id.edit_info);
        String info = GlobalVar.clearSpecialSymbols(etinfo.getText().toString());
        
        // set up post _datas.
        _datas.clear();
        _datas.put("code", "put-receivable-bill");
        _datas.put("phone", GlobalVar.current_phone);
        _datas.put("customernumber", customernumber);
        // workerid is the logged-in staff phone, while businessman is the phone of the worker
        // chosen in the spinner.
        _datas.put("workerid", GlobalVar._staff_phone);
        _datas.put("paymoney", String.valueOf(paymoney));
        _datas.put("youhui", String.valueOf(youhui));
        _datas.put("settleaccountid", settleaccountid);
        _datas.put("businessman", businessman);
        _datas.put("dt", strdt);
        _datas.put("info", info);
        
        // set up _okayItem
        _okayItem.number = "";
        _okayItem.customernumber = customernumber;
        _okayItem.paymoney = paymoney;
        _okayItem.youhui = youhui;
        _okayItem.paytype = 0;
        _okayItem.settleaccountid = settleaccountid;
        _okayItem.dt = strdt;
        _okayItem.businessman = businessman;
        _okayItem.workerid = GlobalVar._staff_phone;
        _okayItem.state = 0;
        _okayItem.info = info;
        
        // The task reads _datas and _okayItem later, so pressing done again before it finishes
        // overwrites the data in flight.
        new AUReceivableToServerTask().execute();
        return true;
	}
	
	private class AUReceivableToServerTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(ReceivableForm.this, "正在保存收款单...");
		}
			
		@Override
        protected String doInBackground(String... params){
    		String repost = "";
    		try  
    	    {  
    			// An IOException leaves the reply empty, which onPostExecute reports as a failed
    			// save.
    			repost = UploadFiles.post("http://203.0.113.10:8050/tablet-recepay-page.aspx", _datas, null); 
    	    } 
    	    catch(IOException e)  
    	    {  
    	        e.printStackTrace();  
    	    }
			return repost;
	    }       
        
        private void gotoPrintBill()
        {
			// The dialog cannot be cancelled, so one of the two buttons must be pressed, and both
			// finish the activity.
			AlertDialog dlg = new AlertDialog.Builder(
				ReceivableForm.this,R.style.customDialog)
            .setTitle("打印单据?")
            .setPositiveButton("打印", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 单击确定按钮执行
					PrintFuncPayReceBill bill = new PrintFuncPayReceBill(_okayItem);
					LocalPrintQunueBt localqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
					// Without a local Bluetooth queue the bill is not printed, and the activity
					// still finishes.
					if(localqunuebt != null) {
						localqunuebt.addToQunue(bill);
					}
					finishThisActivity();
                }
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 单击取消按钮执行
					finishThisActivity();
                }
			})
			.setCancelable(false)
			.show();      	
		}
        
        @Override
        protected void onPostExecute(String repost) {
        	ProgressDialogUtil.dismiss();
        	if((repost != null) && (repost.length() > 0)) {
        		// The whole non-empty reply body is taken as the bill number, without any parsing.
        		_okayItem.number = repost;
        		gotoPrintBill();
        	}
        	else {
        		Toast.makeText(ReceivableForm.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
        	}
        }
    }

	private void finishThisActivity() {
		hideKeyboard();
		Intent intent = new Intent();
		// Puts the completed item under "recebillitem" with result code 0x01001 (4097), for the
		// calling activity to pick up.
		intent.putExtra("recebillitem", _okayItem);
		setResult(0x01001, intent);        				
		finish();						
	}
	
    private void hideKeyboard() {
        // hide input keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists.
        if ((imm.isActive()) && (getCurrentFocus() != null))
            if (getCurrentFocus().getWindowToken() != null)
    			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    private class GetAllDebtsTask extends AsyncTask<String, Void, String> {
    	@Override
    	protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(ReceivableForm.this, "正在查询欠款...");
    	}
    	
		@Override
        protected String doInBackground(String... arg0) {
 			// Sends the request code and the current phone as a form-encoded string and returns
 			// the raw reply.
 			String repost = WebPostAndroidWorker.doInBackground(
	    			"http://203.0.113.10:8050/tablet-recepay-page.aspx", 
	    			"code=get-all-customer-debt"+"&phone="+GlobalVar.current_phone);
			return repost;
	    }       
        
		private void updateNewDebtToCustomer(String number, float debt) {
			CustomerItem cusitem = PlatformFunc.getCustomerItem(number);
			if(cusitem != null) {
				// Changes the shared CustomerItem in place, so other screens using GlobalVar see
				// the new debt.
				cusitem.debt = debt;
			}
		}
        
		@Override
        protected void onPostExecute(String repost) {
			ProgressDialogUtil.dismiss();
			// On an empty reply nothing is updated or refreshed.
			if((repost != null) && (repost.length() > 0)) {
				try {
					// Expects {"contents":[{"number":..,"debt":..}]}. A parse error is swallowed,
					// entries handled before it stay updated, and refreshDebt still runs.
					JSONObject jsonresponse = (JSONObject) new JSONTokener(repost).nextValue();
					JSONArray jarr = jsonresponse.getJSONArray("contents");
					for(int i=0; i<jarr.length(); i++) {
						JSONObject json = jarr.getJSONObject(i);
						String one_number = json.getString("number");
						float one_debt = (float)json.getDouble("debt");
						updateNewDebtToCustomer(one_number, one_debt);
					}
				} catch (Exception e) {					
				}
				refreshDebt();
			}
		}
	}
}
