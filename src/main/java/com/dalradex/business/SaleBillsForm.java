package com.dalradex.business;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncSaleBill;
import com.dalradex.query.PublicQuery;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.structs.CustomerItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 销售单管理: the sale bills over a date range, on the pattern of BuyBillsForm; read with
 * PublicQuery.getSaleTongjiReport, voided with black-out-salebill, opened in SaleForm.
 * SaleBacksForm extends it.
 */
public class SaleBillsForm extends SwyActivity {

	private TextView tv_titleView = null;
	private RadioGroup radioGroup = null;
	private LinearLayout ll_linearLayout = null;
	private List<SaleBillItem> salebillItems = new ArrayList<SaleBillItem>();
	private Integer TBWIDTH[] = { 100, 200, 200, 120, 150, 150, 120, 200, 120, 200 };
	private int _currentitemindex = -1;
	private String _querystartString = "";
	private String _querystopString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.business_bill_report);
		setTitle(listTitle());
		ActionBar localActionBar = getActionBar();
		localActionBar.setDisplayOptions(localActionBar.getDisplayOptions() ^ 4, 4);
		tv_titleView = findViewById(R.id.tv_title);
		radioGroup = findViewById(R.id.rg_projects);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				_currentitemindex = checkedId;
				showBusinessItems();
			}
		});
		ll_linearLayout = findViewById(R.id.ll_tablecontent);
		showCustomerItems();
		loadCurrMonthFragment();
	}

	protected String listTitle() {
		return "销售单管理";
	}

	protected String voidCode() {
		return "black-out-salebill";
	}

	protected Class<?> formClass() {
		return SaleForm.class;
	}

	protected boolean isSale() {
		return true;
	}

	protected boolean queryBills(String startdt, String stopdt, List<SaleBillItem> bills) {
		return PublicQuery.getSaleTongjiReport(startdt, stopdt, bills, new ArrayList<SaleBillItem>());
	}

	private View createonceview(String text, int width, int color) {
		TextView temp = new TextView(this);
		temp.setText(text);
		temp.setGravity(Gravity.CENTER);
		temp.setTextSize(12);
		if (color != -1)
			temp.setTextColor(color);
		temp.setLayoutParams(
				new android.view.ViewGroup.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		return temp;
	}

	private View getspaceview() {
		View temp = null;
		temp = new View(this);
		temp.setBackgroundColor(Color.LTGRAY);
		temp.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				1));
		return temp;
	}

	private View getlineview() {
		View temp = null;
		temp = new View(this);
		temp.setBackgroundColor(Color.LTGRAY);
		temp.setLayoutParams(new android.view.ViewGroup.LayoutParams(1, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		return temp;
	}

	private void appendOnceToTable(Object eles[], int background, int color, String tag) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		if (background != -1)
			row.setBackgroundColor(background);
		row.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		row.setPadding(0, 5, 0, 5);
		for (int i = 0; i < eles.length; i++) {
			row.addView(createonceview(eles[i].toString(), TBWIDTH[i], color));
			if (i < eles.length - 1)
				row.addView(getlineview());
		}
		row.setTag(tag);
		if (tag!="") {
			row.setClickable(true);
			row.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
		}
		row.setOnClickListener(new OnChooseItemClickListener());
		ll_linearLayout.addView(row);
		ll_linearLayout.addView(getspaceview());
	}

	private SaleBillItem getSaleBillItem(String number) {
		for (SaleBillItem gi : salebillItems) {
			if (gi.number.compareTo(number) == 0)
				return gi;
		}
		return null;
	}

	private int getSaleBillIndex(String number) {
		for (int i = 0; i < salebillItems.size(); i++) {
			if (salebillItems.get(i).number.compareTo(number) == 0)
				return i;
		}
		return -1;
	}

	private void showBusinessItems() {
		ll_linearLayout.removeAllViews();
		int reb = R.color.hemoucolor;
		appendOnceToTable(new Object[] { "序号", "单据编号", "客户名称", "销售数量", "总计金额(元)", "实收金额(元)", "结算账户", "业务日期", "业务员", "备注" },
				reb, -1, "");
		for (int i = 0; i < salebillItems.size(); i++) {
			SaleBillItem businessitem = salebillItems.get(i);
			boolean selected = true;
			if (_currentitemindex > 0)
				selected = (GlobalVar._customerItems.get(_currentitemindex - 1).number.compareTo(businessitem.customernumber) == 0);
			if (selected) {
				reb = -1;
				appendOnceToTable(new Object[] { businessitem.state == -1 ? "作废" : String.valueOf(i+1), businessitem.number,
						PlatformFunc.getCustomerName(businessitem.customernumber), businessitem.goodscount,
						businessitem.money, businessitem.paymoney,
						PlatformFunc.getSettleAccountName(businessitem.settleaccountid), businessitem.dt,
						PlatformFunc.getWorkerName(businessitem.businessman), businessitem.info },
						reb, businessitem.state == -1 ? Color.MAGENTA : -1, businessitem.number);
			}
		}
	}

	private void createoneradiobutton(int index, String name) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.radiobutton, null);
		radioButton.setId(index);
		radioButton.setText(name);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, params);
	}

	private void showCustomerItems() {
		radioGroup.removeAllViews();
		createoneradiobutton(0, "全部");
		for (int i = 0; i < GlobalVar._customerItems.size(); i++) {
			CustomerItem customerItem = GlobalVar._customerItems.get(i);
			if (customerItem.state == 1)
				createoneradiobutton(i + 1, customerItem.name);
		}
		_currentitemindex = 0;
		radioGroup.clearCheck();
		radioGroup.check(0);
	}

	private void loadBettwenTimesFragment(String startdt, String toptdt) {
		_querystartString = startdt;
		_querystopString = toptdt;
		tv_titleView.setText("时段\n[" + startdt + " 至 " + toptdt + "]");
		salebillItems.clear();
		new QueryTimesWatersTask().execute(startdt, toptdt);
	}

	/**
	 * 装载当月流水
	 */
	private void loadCurrMonthFragment() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String startdt = year + "-" + GlobalVar.formatZero(month) + "-01 00:00:00";
		String stopdt = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(day) + " 23:59:59";
		loadBettwenTimesFragment(startdt, stopdt);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.choosereports_item:
			SelectDtUtil selectDt = new SelectDtUtil();
			selectDt.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
				@Override
				public void onSelectedReturn(String strsdt, String strsttdt) {
					loadBettwenTimesFragment(strsdt, strsttdt);
				}
			});
			selectDt.PopUpDt(this);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>
	{
	    private ProgressDialog dialog;
	    @Override
	    protected void onPreExecute()
	    {
	        dialog = android.app.ProgressDialog.show(
	        		SaleBillsForm.this,
	                "",
	                "正在查询数据，请稍候...");
	    }
	    @Override
	    protected void onPostExecute(Boolean result)
	    {
	    	if (result)
	    		showBusinessItems();
	    	else
	    		Toast.makeText(SaleBillsForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
	        if (dialog != null)
	        	dialog.dismiss();
	    }
	    @Override
	    protected void onCancelled()
	    {
	        super.onCancelled();
	    }
	    @Override
	    protected Boolean doInBackground(String... paramss)
	    {
			return queryBills(paramss[0], paramss[1], salebillItems);
	    }
	}
	
	private class BlankOutThisBillTask extends AsyncTask<Void, Void, String>
	{
		private String _billnumber="";
		public BlankOutThisBillTask(String billnumber)
		{
			_billnumber=billnumber;
		}
	    @Override
	    protected void onPreExecute()
	    {
	    	ProgressDialogUtil.showProgressDialog(SaleBillsForm.this, "正在作废单据...");
	    }
	    @Override
	    protected void onPostExecute(String result)
	    {
	    	ProgressDialogUtil.dismiss();
			if (result!=null && result!="") {
				try {
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					json.getString("number");
					json.getString("goodslist");
					PlatformFunc.updateNsbcDatsToGoods(json.getString("nsbc"));

					SaleBillItem salebillItem = getSaleBillItem(_billnumber);
					salebillItem.state=-1;
					showBusinessItems();
				} catch (Exception e) {}
			}
			else {
				Toast.makeText(SaleBillsForm.this, "作废失败?", Toast.LENGTH_SHORT).show();
			}
	    }
	    @Override
	    protected String doInBackground(Void... arg0)
	    {
			String strret = "";
		    String posturl = "http://203.0.113.10:8050/tablet-sale-page.aspx";
		    String postContent = "code=" + voidCode() + "&phone=" + GlobalVar.current_phone+
		    		"&number=" + _billnumber;
			strret = WebPostAndroidWorker.doInBackground(posturl, postContent);
			return strret;
	    }
	}
	
	private class OnChooseItemClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			String tagString = v.getTag().toString().trim();
			final SaleBillItem saleBillItem = getSaleBillItem(tagString);
			if (saleBillItem == null)
				return ;
			final AlertDialog menuDialog= new AlertDialog.Builder(SaleBillsForm.this).
	                setTitle(tagString).
	                setItems(R.array.billmanage,new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        switch (which){
	                            case 0:{
	                            	if (saleBillItem.state == -1) {
	        							Toast.makeText(SaleBillsForm.this, "已作废单据不能修改", Toast.LENGTH_SHORT).show();
	        							break;
	                            	}
	                            	Intent intent = new Intent(SaleBillsForm.this, formClass());  
	        						intent.putExtra("salebillitem", saleBillItem);
	        						startActivityForResult(intent, 0x1000);
	                                break;
	                            }
	                            case 1:{
	                            	if (saleBillItem.state == -1) {
	        							Toast.makeText(SaleBillsForm.this, "已作废单据不能再次作废", Toast.LENGTH_SHORT).show();
	        							break;
	                            	}
	                            	AlertDialog billalertDialog = new AlertDialog.Builder(SaleBillsForm.this)
									.setTitle("确定作废 [" + saleBillItem.number + "] 此单据，作废后无法恢复?")
									.setPositiveButton(R.string.blankout,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													new BlankOutThisBillTask(saleBillItem.number).execute();
												}
											})
									.setNegativeButton(R.string.cancel, null).create();
									billalertDialog.show();
	                                break;
	                            }
	                            case 2:{//打印
	                            	PrintFuncSaleBill func = new PrintFuncSaleBill(saleBillItem, isSale());
	                            	LocalPrintQunueBt localQunueBT = GlobalVar.jabberserver.getLocalQunueBT();
	                            	if (localQunueBT != null)
	                            		localQunueBT.addToQunue(func);
	                                break;
	                            }
	                            case 3:{//查看单据
	                            	Intent intent = new Intent(SaleBillsForm.this, formClass());
	        						intent.putExtra("salebillitem", saleBillItem);
	        						intent.putExtra("onlyshow", true); 
	        						startActivity(intent);
	                                break;
	                            }
	                        }
	                    }
	                }).create();
	        menuDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((requestCode == 0x1000) && (resultCode == 0x1001)) {
			SaleBillItem saleBillItem=(SaleBillItem)data.getSerializableExtra("salebillitem");
			if (saleBillItem.dt.compareTo(_querystartString)>=0 &&
					saleBillItem.dt.compareTo(_querystopString)<=0) {
				salebillItems.add(saleBillItem);
				showBusinessItems();
			}
		} 
		else if ((requestCode == 0x1000) && (resultCode == 0x1002)) {
			SaleBillItem saleBillItem=(SaleBillItem)data.getSerializableExtra("salebillitem");
			int index = getSaleBillIndex(saleBillItem.number);
			if ( index >= 0) {
				salebillItems.remove(index);
				if (saleBillItem.dt.compareTo(_querystartString) >= 0 &&
						saleBillItem.dt.compareTo(_querystopString)<=0) {
					salebillItems.add(index, saleBillItem);
				}
				showBusinessItems();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
