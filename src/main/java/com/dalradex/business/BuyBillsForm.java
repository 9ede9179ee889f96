/*
 * Lists purchase bills for a date range as a hand-built table and lets the user edit, void, print
 * or view a bill from it. onCreate builds the supplier radio filter and then loads the current
 * month. loadBettwenTimesFragment clears buybillItems and starts QueryTimesWatersTask, which fills
 * the list through queryBills in the background and redraws it with showBusinessItems. Tapping a
 * row opens a menu of actions, and onActivityResult merges edited or new bills back into the same
 * list. Titles, columns, partners, server codes and the printer come from protected methods that a
 * subclass can override.
 */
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

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncBuyBill;
import com.dalradex.print.PrintFunction;
import com.dalradex.query.PublicQuery;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.BuyBillItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class BuyBillsForm extends SwyActivity {

	private TextView tv_titleView = null;
	private RadioGroup radioGroup = null;
	private LinearLayout ll_linearLayout = null;
	/**
	 * Bills shown in the table. A query appends to this list, edits replace entries in place, and
	 * row tags map back to entries by bill number.
	 */
	private List<BuyBillItem> buybillItems = new ArrayList<BuyBillItem>();
	/**
	 * One pixel width per table column, indexed by column position, so a row may carry at most ten
	 * cells.
	 */
	private Integer TBWIDTH[] = { 100, 200, 200, 120, 150, 150, 120, 200, 120, 200 };
	/**
	 * Checked radio id: 0 means all partners, and n means partners().get(n - 1).
	 */
	private int _currentitemindex = -1;
	/**
	 * Bounds of the last query, kept so onActivityResult can decide whether a returned bill still
	 * falls inside the shown range.
	 */
	private String _querystartString = "";
	private String _querystopString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.business_bill_report);
		setTitle(listTitle());
		ActionBar localActionBar = getActionBar();
		// Flips the home-as-up display bit (mask 4), so the home icon reports android.R.id.home,
		// which onOptionsItemSelected handles by finishing.
		localActionBar.setDisplayOptions(localActionBar.getDisplayOptions() ^ 4, 4);
		tv_titleView = findViewById(R.id.tv_title);
		radioGroup = findViewById(R.id.rg_projects);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio id doubles as the partner index plus one, as assigned in
				// showSupplierItems.
				_currentitemindex = checkedId;
				showBusinessItems();
			}
		});
		ll_linearLayout = findViewById(R.id.ll_tablecontent);
		// The radios come first, so that checking radio 0 during setup renders an empty table
		// before the month query fills it.
		showSupplierItems();
		loadCurrMonthFragment();
	}

	protected String listTitle() {
		return "进货单管理";
	}

	protected String voidCode() {
		return "black-out-buybill";
	}

	protected Class<?> formClass() {
		return BuyForm.class;
	}

	protected boolean isBuy() {
		return true;
	}

	/**
	 * Posts the date range and current phone, and appends any decoded "buybills" array to bills
	 * without clearing it. Returns true whenever the reply parses as a JSON object, even one with
	 * no bills. Any exception, including a reply that is not an object, yields false. Runs on the
	 * background thread of QueryTimesWatersTask.
	 */
	protected boolean queryBills(String startdt, String stopdt, List<BuyBillItem> bills) {
		boolean bret = false;
		String posturl = "http://203.0.113.10:8050/tablet-buy-page.aspx";
		String postContent = "code=query-buy-bills-by-dt&phone=" + GlobalVar.current_phone +
				"&startdt=" + startdt +  "&stopdt=" + stopdt + "&search=";
		String strret = WebPostAndroidWorker.doInBackground(posturl, postContent);
		try {
			JSONObject json = (JSONObject) new JSONTokener(strret).nextValue();
			if (!json.isNull("buybills"))
				PublicQuery.decodeBuyBillsFromJson(json.getJSONArray("buybills"), bills);
			bret=true;
		} catch (Exception e) {}
		return bret;
	}

	protected String pageUrl() {
		return "http://203.0.113.10:8050/tablet-buy-page.aspx";
	}

	/**
	 * Ten header cells, matching the ten widths in TBWIDTH and the ten cells built per bill in
	 * showBusinessItems.
	 */
	protected Object[] columns() {
		return new Object[] { "序号", "单据编号", "供应商名称", "进货数量", "总计金额(元)", "实收金额(元)", "结算账户", "业务日期", "业务员", "备注" };
	}

	/** The partners the radios filter by (number, name, state): the suppliers here. */
	protected List<SupplierItem> partners() {
		return GlobalVar._supplierItems;
	}

	protected String partnerName(String number) {
		return PlatformFunc.getSupplierName(number);
	}

	protected BuyBillItem readBill(Intent data) {
		return (BuyBillItem) data.getSerializableExtra("buybillitem");
	}

	protected void putBill(Intent intent, BuyBillItem bill) {
		intent.putExtra("buybillitem", bill);
	}

	protected PrintFunction printer(BuyBillItem bill) {
		return new PrintFuncBuyBill(bill, isBuy());
	}

	/**
	 * A color of -1 keeps the TextView's default text color.
	 */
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

	/**
	 * Builds one horizontal row of cells separated by 1-pixel vertical lines and adds a 1-pixel
	 * horizontal rule beneath it. A background of -1 leaves the row uncolored. The tag is the bill
	 * number, or "" for the header.
	 */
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
		// Only rows with a tag get the selector background and become clickable. The header passes
		// "", so it is not meant as a bill row.
		if (tag!="") {
			row.setClickable(true);
			row.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
		}
		// Every row gets the listener. A tag that matches no bill makes the click return without
		// action.
		row.setOnClickListener(new OnChooseItemClickListener());
		ll_linearLayout.addView(row);
		ll_linearLayout.addView(getspaceview());
	}

	/**
	 * Linear search by exact bill number. The first match wins, and null comes back when nothing
	 * matches.
	 */
	private BuyBillItem getBuyBillItem(String number) {
		for (BuyBillItem gi : buybillItems) {
			if (gi.number.compareTo(number) == 0)
				return gi;
		}
		return null;
	}

	private int getBuyBillIndex(String number) {
		for (int i = 0; i < buybillItems.size(); i++) {
			if (buybillItems.get(i).number.compareTo(number) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Rebuilds the whole table from buybillItems: a colored header, then one row per bill that
	 * passes the partner filter. The sequence cell uses the bill's position in the full list, so
	 * filtered views show gaps. A bill whose state is -1 shows a fixed label in that cell and is
	 * drawn in magenta.
	 */
	private void showBusinessItems() {
		ll_linearLayout.removeAllViews();
		int reb = getResources().getColor(R.color.hemoucolor);
		appendOnceToTable(columns(),
				reb, -1, "");
		for (int i = 0; i < buybillItems.size(); i++) {
			BuyBillItem businessitem = buybillItems.get(i);
			boolean selected = true;
			// With the "all" radio (index 0) every bill passes. Otherwise only bills whose
			// suppliernumber equals the chosen partner's number pass.
			if (_currentitemindex > 0)
				selected = (partners().get(_currentitemindex - 1).number.compareTo(businessitem.suppliernumber) == 0);
			if (selected) {
				reb = -1;
				appendOnceToTable(new Object[] { businessitem.state == -1 ? "作废" : String.valueOf(i+1), businessitem.number,
						partnerName(businessitem.suppliernumber), businessitem.goodscount,
						businessitem.money, businessitem.paymoney,
						PlatformFunc.getSettleAccountName(businessitem.settleaccountid), businessitem.dt,
						PlatformFunc.getWorkerName(businessitem.businessman), businessitem.info },
						reb, businessitem.state == -1 ? Color.MAGENTA : -1, businessitem.number);
			}
		}
	}

	/**
	 * The index becomes the view id, and onCheckedChanged reads it back as the filter index.
	 */
	private void createoneradiobutton(int index, String name) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		RadioButton radioButton = (RadioButton) layoutInflater.inflate(R.layout.radiobutton, null);
		radioButton.setId(index);
		radioButton.setText(name);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, params);
	}

	/**
	 * Adds an "all" radio with id 0, then one radio per partner with state 1, each with id = list
	 * position + 1. Partners with another state are skipped but keep their numbering. For example,
	 * if partner 1 of 0..2 is inactive, the radio ids are 0, 1 and 3.
	 */
	private void showSupplierItems() {
		radioGroup.removeAllViews();
		createoneradiobutton(0, "全部");
		for (int i = 0; i < partners().size(); i++) {
			SupplierItem supplerItem = partners().get(i);
			if (supplerItem.state == 1)
				createoneradiobutton(i + 1, supplerItem.name);
		}
		_currentitemindex = 0;
		// Clearing first ensures check(0) fires the change listener even if 0 was already checked,
		// which resets the filter and redraws.
		radioGroup.clearCheck();
		radioGroup.check(0);
	}

	/**
	 * Stores the bounds, shows them in the title, empties the list and starts a fresh query. The
	 * table is redrawn only when the task finishes.
	 */
	private void loadBettwenTimesFragment(String startdt, String toptdt) {
		_querystartString = startdt;
		_querystopString = toptdt;
		tv_titleView.setText("时段\n[" + startdt + " 至 " + toptdt + "]");
		buybillItems.clear();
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
		// The range runs from the first day of the current month at 00:00:00 to today at 23:59:59,
		// in China locale fields.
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
		// The date picker hands back a start and stop string, which reload the table through the
		// same path as the initial load.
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

	/**
	 * Runs queryBills off the UI thread with a blocking progress dialog. Its result picks between
	 * redrawing the table and showing a failure toast.
	 */
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean>
	{
	    private ProgressDialog dialog;
	    @Override
	    protected void onPreExecute()
	    {
	        dialog = android.app.ProgressDialog.show(
	        		BuyBillsForm.this,
	                "",
	                "正在查询数据，请稍候...");
	        // Registers the dialog with ActivityCollector together with this task and activity.
	        ActivityCollector.closeWith(BuyBillsForm.this, this, dialog);
	    }
	    @Override
	    protected void onPostExecute(Boolean result)
	    {
	    	if (result)
	    		showBusinessItems();
	    	else
	    		Toast.makeText(BuyBillsForm.this, "查询失败?", Toast.LENGTH_SHORT).show();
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
			return queryBills(paramss[0], paramss[1], buybillItems);
	    }
	}
	
	/**
	 * Sends the void request for one bill and, on a usable reply, marks the local copy with state
	 * -1 and redraws.
	 */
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
	    	ProgressDialogUtil.showProgressDialog(BuyBillsForm.this, "正在作废单据...");
	    }
	    @Override
	    protected void onPostExecute(String result)
	    {
	    	ProgressDialogUtil.dismiss();
			// A null or empty reply counts as failure.
			if (result!=null && !result.isEmpty()) {
				try {
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					// The reply must be a JSON object with "number", "goodslist" and "nsbc"
					// strings, because getString throws when a key is missing and that leads to
					// the failure toast.
					json.getString("number");
					json.getString("goodslist");
					// The "nsbc" data goes to PlatformFunc.updateNsbcDatsToGoods before the bill
					// is marked.
					PlatformFunc.updateNsbcDatsToGoods(json.getString("nsbc"));

					// The bill is looked up by number again, so a missing entry is skipped and the
					// table is still redrawn.
					BuyBillItem buybillItem = getBuyBillItem(_billnumber);
					if (buybillItem != null)
						buybillItem.state=-1;
					showBusinessItems();
				} catch (Exception e) {
					Toast.makeText(BuyBillsForm.this, "作废失败?", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(BuyBillsForm.this, "作废失败?", Toast.LENGTH_SHORT).show();
			}
	    }
	    @Override
	    protected String doInBackground(Void... arg0)
	    {
			String strret = "";
		    String posturl = pageUrl();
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
			// The row tag holds the bill number set in appendOnceToTable.
			String tagString = v.getTag().toString().trim();
			final BuyBillItem buyBillItem = getBuyBillItem(tagString);
			if (buyBillItem == null)
				return ;
			final AlertDialog menuDialog= new AlertDialog.Builder(BuyBillsForm.this).
	                setTitle(tagString).
	                setItems(R.array.billmanage,new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Menu positions of R.array.billmanage: 0 opens the form for editing
	                        // with a result, 1 voids after confirmation, 2 queues a print job and
	                        // 3 opens the form read-only. Positions 0 and 1 refuse bills already
	                        // at state -1.
	                        switch (which){
	                            case 0:{
	                            	if (buyBillItem.state == -1) {
	        							Toast.makeText(BuyBillsForm.this, "已作废单据不能修改", Toast.LENGTH_SHORT).show();
	        							break;
	                            	}
	                            	Intent intent = new Intent(BuyBillsForm.this, formClass());  
	        						putBill(intent, buyBillItem);
	        						// Request code 0x1000 is the one onActivityResult checks
	        						// before merging the returned bill.
	        						startActivityForResult(intent, 0x1000);
	                                break;
	                            }
	                            case 1:{
	                            	if (buyBillItem.state == -1) {
	        							Toast.makeText(BuyBillsForm.this, "已作废单据不能再次作废", Toast.LENGTH_SHORT).show();
	        							break;
	                            	}
	                            	AlertDialog billalertDialog = new AlertDialog.Builder(BuyBillsForm.this)
									.setTitle("确定作废 [" + buyBillItem.number + "] 此单据，作废后无法恢复?")
									.setPositiveButton(R.string.blankout,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													new BlankOutThisBillTask(buyBillItem.number).execute();
												}
											})
									.setNegativeButton(R.string.cancel, null).create();
									billalertDialog.show();
	                                break;
	                            }
	                            case 2:{//打印
	                            	PrintFunction func = printer(buyBillItem);
	                            	// Printing is silently skipped when no local print queue is
	                            	// available.
	                            	LocalPrintQunueBt localQunueBT = GlobalVar.jabberserver.getLocalQunueBT();
	                            	if (localQunueBT != null)
	                            		localQunueBT.addToQunue(func);
	                                break;
	                            }
	                            case 3:{//查看单据
	                            	Intent intent = new Intent(BuyBillsForm.this, formClass());
	        						putBill(intent, buyBillItem);
	        						// This view-only launch expects no result, so nothing is
	        						// merged back.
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
		// Result 0x1001 carries a new bill, which is appended only if its dt falls within the
		// queried bounds. The comparison is on strings, so it relies on dt using the same
		// zero-padded layout as the bounds.
		if ((requestCode == 0x1000) && (resultCode == 0x1001)) {
			BuyBillItem buyBillItem=readBill(data);
			if (buyBillItem.dt.compareTo(_querystartString)>=0 &&
					buyBillItem.dt.compareTo(_querystopString)<=0) {
				buybillItems.add(buyBillItem);
				showBusinessItems();
			}
		} 
		else if ((requestCode == 0x1000) && (resultCode == 0x1002)) {
			BuyBillItem buyBillItem=readBill(data);
			// Result 0x1002 carries an edited bill. It replaces the entry with the same number at
			// the same index, or drops it if its dt has moved outside the range. An unknown number
			// leaves the list unchanged.
			int index = getBuyBillIndex(buyBillItem.number);
			if ( index >= 0) {
				buybillItems.remove(index);
				if (buyBillItem.dt.compareTo(_querystartString) >= 0 &&
						buyBillItem.dt.compareTo(_querystopString)<=0) {
					buybillItems.add(index, buyBillItem);
				}
				showBusinessItems();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
