/*
 * Shows payables for one kind of partner. A sliding left pane lists every partner with its debt
 * and a total. The right pane is a table of payment bills for a date range, filtered by a radio
 * group of partners. onCreate builds the headers, then starts the debt query, fills the radio
 * group and loads the current month's bills; each query runs in an AsyncTask and redraws when it
 * finishes. paymentbillItems and _currentitemindex are the state that rendering, the tasks and the
 * result callback share, and the protected fields and hooks hold the supplier and payment
 * specifics.
 */
package com.dalradex.finance;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncPayReceBill;
import com.dalradex.query.PublicQuery;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.PaymentBillItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PaymentBillsForm extends SwyActivity {
	private TextView tv_titleView = null;
	private RadioGroup radioGroup = null;
	private LinearLayout ll_linearLayout = null;
	private List<PaymentBillItem> paymentbillItems = new ArrayList<PaymentBillItem>();
	/**
	 * Pixel widths of the nine bill-table columns, matched by position to the cells passed to
	 * appendOnceToTable, so a row may have at most nine cells.
	 */
	private Integer[] TBWIDTH = { 100, 200, 200, 150, 150, 120, 200, 120, 200 };

	private SlidingPaneLayout mSlidingLayout;
	private ActionBarHelper mActionBar;

	private LinearLayout suppliers_listLayout = null;
	private TextView tvhejidebt = null;

	/**
	 * Id of the checked radio button: 0 means all partners, and n means partners() index n-1; any
	 * value of 0 or below shows every bill.
	 */
	private int _currentitemindex = -1;
	/**
	 * Bounds of the last requested range in the same text form as bill dates; onActivityResult
	 * compares new bills against them.
	 */
	private String _querystartString = "";
	private String _querystopString = "";

	// 往来一方：供应商与付款单（ReceivableBillsForm 换成客户与收款单）
	protected String sidename = "供应商", sidetitle = "供应商应付款管理", billtitle = "付款记录";
	protected String debtcode = "get-all-supplier-debt", blankoutcode = "black-out-paymentbill";

	/**
	 * Shared global partner list; its indexes give the radio button ids (index + 1) and are read
	 * back in showBusinessItems.
	 */
	protected List<SupplierItem> partners() {
		return GlobalVar._supplierItems;
	}

	/**
	 * Writes a refreshed debt onto the matching partner; numbers with no matching partner are
	 * ignored.
	 */
	protected void updateDebt(String number, float debt) {
		SupplierItem supplieritem = PlatformFunc.getSupplierItem(number);
		if (supplieritem != null)
			supplieritem.debt = debt;
	}

	protected String partnerName(String number) {
		return PlatformFunc.getSupplierName(number);
	}

	protected Class<?> formClass() {
		return PaymentForm.class;
	}

	/**
	 * Fills bills for the range and reports success; it runs on the background thread of
	 * QueryTimesWatersTask.
	 */
	protected boolean queryBills(String start, String stop, List<PaymentBillItem> bills) {
		return PublicQuery.getPaymentReport(start, stop, "", true, bills);
	}

	protected PrintFuncPayReceBill printFunc(PaymentBillItem item) {
		return new PrintFuncPayReceBill(item);
	}

	/**
	 * Reads the bill that the entry form returns under the "paybillitem" extra.
	 */
	protected PaymentBillItem resultBill(Intent data) {
		return (PaymentBillItem) data.getSerializableExtra("paybillitem");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_payreceiv_report);
		setTitle(sidetitle + "-欠款金额");

		// Show the Up button in the action bar.
		final ActionBar actionBar = getActionBar();
		// XOR-ing the current options and masking with DISPLAY_HOME_AS_UP toggles only that flag,
		// so the other display options are kept.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		// setup sliding pane
		LinearLayout ll_slidingpaneleft = (LinearLayout) this
				.findViewById(R.id.ll_slidingpaneleft);
		int slider_plane_left_width = (int) getResources().getDimension(
				R.dimen.slider_plane_left_width);
		// The left pane is widened to 80% of the screen only when the screen is wider than the
		// dimension resource; for example, with screen_width 1000 and a dimension of 300 it
		// becomes 800.
		if (GlobalVar.screen_width > slider_plane_left_width) {
			ViewGroup.LayoutParams layoutParams = ll_slidingpaneleft
					.getLayoutParams();
			layoutParams.width = (int) (GlobalVar.screen_width * 0.8f); // 设置宽度
			ll_slidingpaneleft.setLayoutParams(layoutParams);
		}

		mSlidingLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
		suppliers_listLayout = (LinearLayout) this
				.findViewById(R.id.cutomersupplier_list_layout);
		tvhejidebt = (TextView) findViewById(R.id.tv_alldebts);

		mSlidingLayout.setPanelSlideListener(new SliderListener());
		// The pane starts open, so the partner debt list is what the user sees first.
		mSlidingLayout.openPane();

		// Create ActionBarHelper
		mActionBar = createActionBarHelper();
		// init stores the activity title (the debt title) as both panel titles, and setTitle then
		// replaces only the closed-pane title; calling setTitle before init would lose it, because
		// init overwrites both.
		mActionBar.init();
		mActionBar.setTitle(sidetitle + "-" + billtitle);

		// Runs once after the first layout, when isSlideable and isOpen are known, to set the
		// action bar title to match.
		mSlidingLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new FirstLayoutListener());

		tv_titleView = (TextView) findViewById(R.id.tv_title);

		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
		// The checked id is stored as-is and the table is redrawn; clearCheck reports -1, which
		// renders like "all".
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int item) {
				_currentitemindex = item;
				showBusinessItems();
			}
		});

		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);

		TextView tvContent1 = (TextView) findViewById(R.id.tv_content1);
		tvContent1.setTextColor(getResources().getColor(R.color.magenta));
		tvContent1.setText(sidename + "编号");

		TextView tvContent2 = (TextView) findViewById(R.id.tv_content2);
		tvContent2.setTextColor(getResources().getColor(R.color.magenta));
		tvContent2.setText(sidename + "名称");

		TextView tvContent3 = (TextView) findViewById(R.id.tv_content3);
		tvContent3.setTextColor(getResources().getColor(R.color.magenta));
		tvContent3.setText("欠款(元)");

		// Three independent loads: debts arrive asynchronously and redraw the left pane, the radio
		// group is built at once, and the bill query redraws the table when it finishes.
		queryAllDebts();
		showSupplierItems();
		loadCurrMonthFragment();
	}

	private void queryAllDebts() {
		new GetAllDebtsTask().execute();
	}

	private class GetAllDebtsTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(PaymentBillsForm.this,
					"正在查询欠款...");
		}

		/**
		 * Thin wrapper so the task reaches the subclass hook updateDebt.
		 */
		private void updateNewDebtToSupplier(String number, float debt) {
			updateDebt(number, debt);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// With an empty or null reply nothing is parsed and the pane keeps its old values.
			if (result == null || result.length() <= 0)
				return;

			// 下面解析新的欠款,赋值于supplieritem
			try {
				JSONObject jsonobject = (JSONObject) new JSONTokener(result)
						.nextValue();
				JSONArray jarray = jsonobject.getJSONArray("contents");

				String number = "";
				float debt = 0f;
				// All entries are parsed into lists before any partner is updated, so a malformed
				// entry throws before any debt changes and no partial update is left.
				List<String> numbers = new ArrayList<String>();
				List<Float> debts = new ArrayList<Float>();
				for (int idex = 0; idex < jarray.length(); idex++) {
					JSONObject jobj = jarray.getJSONObject(idex);
					number = jobj.getString("number");
					// A missing "number" or "debt" key also throws and ends in the failure toast.
					debt = (float) jobj.getDouble("debt");
					numbers.add(number);
					debts.add(debt);
				}
				for (int idex = 0; idex < numbers.size(); idex++)
					updateNewDebtToSupplier(numbers.get(idex), debts.get(idex));
			} catch (Exception e) {
				Toast.makeText(PaymentBillsForm.this, "欠款数据解析失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after a full parse; on failure the pane is not redrawn.
			showSupplierDebts();
		}

		@Override
		protected String doInBackground(String... args) {
			// Blocking POST on the worker thread; the form body carries the subclass's debt code
			// and the current phone.
			return WebPostAndroidWorker
					.doInBackground(
							"http://203.0.113.10:8050/tablet-recepay-page.aspx",
							"code=" + debtcode + "&phone="
									+ GlobalVar.current_phone);
		}
	}

	// 查询欠款后显示所有供应商的欠款及合计
	private void showSupplierDebts() {
		// Rows are rebuilt from scratch on each call, so repeated debt queries never duplicate
		// rows.
		suppliers_listLayout.removeAllViews(); // 先删除
		float hejidebt = 0f;
		// Lists every partner whatever its state, unlike the radio group, which shows only state
		// 1; the total therefore covers all partners.
		for (int index = 0; index < partners().size(); index++) {
			SupplierItem item = partners().get(index);
			addItemToTablelayout(suppliers_listLayout, item);

			hejidebt += item.debt;
		}

		tvhejidebt.setText("合计欠款：" + GlobalVar.getF2(hejidebt) + "元");
	}

	private class onSupplierItemClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The row tag holds the partner number that addItemToTablelayout set.
			String number = v.getTag().toString();
			Intent intent = new Intent(PaymentBillsForm.this, formClass());
			intent.putExtra("selectnumber", number);
			// Request code 4096 is matched in onActivityResult together with result code 4097.
			startActivityForResult(intent, 4096);
		}
	}

	/**
	 * Adds one clickable three-column row (number, name, debt to two decimals) followed by a
	 * 1-pixel dark grey separator.
	 */
	private void addItemToTablelayout(LinearLayout sv, SupplierItem item) {
		View v = (View) getLayoutInflater()
				.inflate(R.layout.three_value_aligen, null);
		v.setClickable(true);
		v.setTag(item.number);

		v.setOnClickListener(new onSupplierItemClickListener());
		v.setBackground(getResources().getDrawable(R.drawable.tablerowselector));

		TextView tv = (TextView) v.findViewById(R.id.tv_content1);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setText(item.number);

		tv = (TextView) v.findViewById(R.id.tv_content2);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setText(item.name);

		tv = (TextView) v.findViewById(R.id.tv_content3);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setText(GlobalVar.getF2(item.debt));

		sv.addView(v);

		View space = new View(this);
		space.setBackgroundColor(Color.DKGRAY);
		android.view.ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		space.setLayoutParams(pp);
		sv.addView(space);
	}

	private View createonceview(String showstring, int width, int color) {
		TextView tv = new TextView(this);
		tv.setText(showstring);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(12);
		// -1 is the "no colour" sentinel, which keeps the TextView's default text colour.
		if (color != -1)
			tv.setTextColor(color);

		android.view.ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(
				width, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(pp);
		return tv;
	}

	/**
	 * Horizontal 1-pixel rule placed under each table row.
	 */
	private View getspaceview() {
		View line = new View(this);
		line.setBackgroundColor(Color.LTGRAY);
		android.view.ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		line.setLayoutParams(pp);
		return line;
	}

	/**
	 * Vertical 1-pixel divider placed between cells.
	 */
	private View getlineview() {
		View line = new View(this);
		line.setBackgroundColor(Color.LTGRAY);
		android.view.ViewGroup.LayoutParams pp = new ViewGroup.LayoutParams(
				1, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		line.setLayoutParams(pp);
		return line;
	}

	/**
	 * Builds one table row: one fixed-width cell per element of nums, with a divider between cells
	 * but not after the last, so nine cells get eight dividers.
	 */
	private void appendOnceToTable(Object[] nums, int linecolor, int fontcolor,
			String tag) {
		LinearLayout linelayout = new LinearLayout(this);
		linelayout.setOrientation(LinearLayout.HORIZONTAL);
		linelayout.setGravity(Gravity.CENTER_VERTICAL);
		if (linecolor != -1)
			linelayout.setBackgroundColor(linecolor);

		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		linelayout.setLayoutParams(param);

		float spacevalue = 5;
		linelayout.setPadding(0, (int) spacevalue, 0, (int) spacevalue);
		for (int i = 0; i < nums.length; i++) {
			String text = nums[i].toString();
			linelayout.addView(createonceview(text, TBWIDTH[i], fontcolor));
			if (i < (nums.length - 1))
				linelayout.addView(getlineview());
		}

		linelayout.setTag(tag);
		// The header passes the literal "" as its tag, so only bill rows get the pressed-state
		// background.
		if (tag != "") {
			linelayout.setClickable(true);
			linelayout.setBackground(getResources().getDrawable(
					R.drawable.tablerowselector));

		}
		// Every row gets the listener, including the header; its tag matches no bill number, so a
		// click on it finds no item and does nothing.
		linelayout.setOnClickListener(new OnChooseItemClickListener());
		ll_linearLayout.addView(linelayout);
		ll_linearLayout.addView(getspaceview());
	}

	private PaymentBillItem getPaymentBillItem(String number) {
		for (PaymentBillItem item : paymentbillItems) {
			// Linear scan for an exact number match; with duplicate numbers the first one wins,
			// and no match gives null.
			if (item.number.compareTo(number) == 0)
				return item;
		}
		return null;
	}

	private int getPaymentBillIndex(String number) {
		for (int i = 0; i < paymentbillItems.size(); i++) {
			PaymentBillItem item = paymentbillItems.get(i);
			if (item.number.compareTo(number) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Rebuilds the whole table: a header row, then each loaded bill that passes the partner
	 * filter.
	 */
	private void showBusinessItems() {
		ll_linearLayout.removeAllViews();

		Object[] titlestrings = new Object[] { "序号", "单据编号", sidename + "名称", "实收金额(元)",
				"优惠金额(元)", "结算账户", "业务日期", "业务员", "备注" };

		appendOnceToTable(titlestrings,
				getResources().getColor(R.color.hemoucolor), Color.WHITE, "");

		for (int rowid = 0; rowid < paymentbillItems.size(); rowid++) {
			PaymentBillItem item = paymentbillItems.get(rowid);

			// Filters by the partner at index _currentitemindex-1; with id 0 (all) or -1 (cleared)
			// every bill is shown.
			if (_currentitemindex > 0) {
				// 注意："供应商" 这个rb的id是1（因为有全部的ID是0，rowid正好是index对应)
				SupplierItem supplieritem = partners()
						.get(_currentitemindex - 1);
				// 如果选择了该供应商没有关联，就跳过该行
				if (supplieritem.number.compareTo(item.suppliernumber) != 0)
					continue;
			}

			// The number comes from the position in the full list, not the filtered one, so
			// filtered rows keep their numbers: the third bill still shows 3. Voided bills show
			// the void label instead.
			String rownum = item.state == -1 ? "作废" : String
					.valueOf(rowid + 1);
			Object[] nums = new Object[] { rownum, item.number,
					partnerName(item.suppliernumber),
					item.paymoney, item.youhui,
					PlatformFunc.getSettleAccountName(item.settleaccountid),
					item.dt, PlatformFunc.getWorkerName(item.businessman),
					item.info };
			// Voided rows are drawn in magenta, and other rows keep the default colour; the bill
			// number becomes the row tag used for clicks.
			appendOnceToTable(nums, -1, item.state == -1 ? Color.MAGENTA
					: -1, item.number);
		}
	}

	private class OnChooseItemClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tags are trimmed before lookup; header clicks and unknown numbers return with no
			// dialog.
			final String billnumberstring = v.getTag().toString().trim();

			final PaymentBillItem item = getPaymentBillItem(billnumberstring);
			if (item == null)
				return;

			AlertDialog.Builder menuAlert = new AlertDialog.Builder(
					PaymentBillsForm.this)
					.setTitle(billnumberstring)
					.setItems(R.array.billmanage,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Choices are matched by their position in the billmanage
									// array: 0 only explains that bills cannot be edited, 1 voids
									// the bill, and 2 prints it.
									switch (which) {
									case 0: {
										new AlertDialog.Builder(
												PaymentBillsForm.this)
												.setMessage(
														"单据不能修改，你可以作废后重新录入")
												.setNegativeButton(
														R.string.cancel, null)
												.create().show();
										break;
									}
									case 1: {
										// A bill already voided is refused before any confirmation
										// or server call.
										if (item.state == -1) {
											Toast.makeText(
													PaymentBillsForm.this,
													"已作废单据不能再次作废",
													Toast.LENGTH_SHORT).show();
											break;
										}
										new AlertDialog.Builder(
												PaymentBillsForm.this)
												.setTitle(
														"确定作废 ["
																+ item.number
																+ "] 此单据，作废后无法恢复?")
												.setPositiveButton(
														R.string.blankout,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																new BlankOutThisBillTask(
																		item.number)
																		.execute();
															}
														})
												.setNegativeButton(
														R.string.cancel, null)
												.create().show();
										break;
									}

									case 2: {
										PrintFuncPayReceBill pb = printFunc(
												item);
										// The print job is queued only when a local Bluetooth
										// queue exists; otherwise the choice does nothing.
										LocalPrintQunueBt printer = GlobalVar.jabberserver
												.getLocalQunueBT();
										if (printer != null)
											printer.addToQunue(pb);

										break;
									}
									}
								}
							});
			menuAlert.create().show();
		}
	}

	private class BlankOutThisBillTask extends AsyncTask<Void, Void, String> {
		private String _billnumber = "";

		public BlankOutThisBillTask(String number) {
			_billnumber = number;
		}

		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(PaymentBillsForm.this,
					"正在作废单据...");
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();

			// Only the exact reply "success" counts; any other text or null gives the failure
			// toast.
			if (result != null && result.compareTo("success") == 0) {
				// 如果作废成功，修改作废变红...
				PaymentBillItem item = getPaymentBillItem(_billnumber);
				// The local copy is marked void so the table shows it as voided without a new
				// query, and the debts are queried again because voiding changes a partner's
				// balance.
				item.state = -1;
				showBusinessItems();
				queryAllDebts();
			} else
				Toast.makeText(PaymentBillsForm.this, "作废失败?", Toast.LENGTH_SHORT)
						.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Form body: the subclass void code, the phone and the bill number.
			String se = "code=" + blankoutcode + "&phone="
					+ GlobalVar.current_phone + "&number=" + _billnumber;
			String urlWebService = "http://203.0.113.10:8050/tablet-recepay-page.aspx";
			return WebPostAndroidWorker.doInBackground(urlWebService, se);
		}
	}

	/**
	 * The button id is the value the change listener stores in _currentitemindex, so it must
	 * follow the "0 = all, n = index + 1" rule.
	 */
	private void createoneradiobutton(int id, String text) {
		LayoutInflater inflater = LayoutInflater.from(this);
		RadioButton rbn = (RadioButton) inflater.inflate(R.layout.radiobutton,
				null);
		rbn.setId(id);
		rbn.setText(text);

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(rbn, params);
	}

	private void showSupplierItems() {
		radioGroup.removeAllViews();
		createoneradiobutton(0, "全部");

		for (int i = 0; i < partners().size(); i++) {
			SupplierItem item = partners().get(i);
			// Inactive partners get no button, but the others keep the id i+1, so the ids stay
			// aligned with partners() indexes even with gaps.
			if (item.state == 1)
				createoneradiobutton(i + 1, item.name);
		}

		// Resets the filter and checks "all"; the listener then stores 0 and redraws the table.
		_currentitemindex = 0;
		radioGroup.clearCheck();
		radioGroup.check(0);
	}

	private void loadBettwenTimesFragment(String dtstarttime, String dtstoptime) {
		_querystartString = dtstarttime;
		_querystopString = dtstoptime;
		tv_titleView.setText("时段\n[" + dtstarttime + " 至 " + dtstoptime + "]");

		// Cleared on the UI thread before the task starts, so the background query fills an empty
		// list.
		paymentbillItems.clear();
		new QueryTimesWatersTask().execute(dtstarttime, dtstoptime);
	}

	// 开始查询...
	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(PaymentBillsForm.this, "",
					"正在查询数据，请稍候...");
			// The activity, this task and its dialog are passed to ActivityCollector.closeWith.
			ActivityCollector.closeWith(PaymentBillsForm.this, this, dialog);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The table is redrawn only on success, but the dialog is dismissed either way.
			if (result)
				showBusinessItems();

			if (dialog != null)
				dialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... args) {
			boolean flag = queryBills(args[0], args[1], paymentbillItems);
			return flag;
		}
	}

	private void loadCurrMonthFragment() {
		Calendar cur_calender = Calendar.getInstance(Locale.CHINA);
		int year = cur_calender.get(Calendar.YEAR);
		int month = cur_calender.get(Calendar.MONTH) + 1; // 月份从0开始，所以要加1
		int day = cur_calender.get(Calendar.DATE);
		// The range runs from the 1st of the current month at 00:00:00 to today at 23:59:59, with
		// the month and day passed through GlobalVar.formatZero.
		String dtstarttime = "" + year + "-" + GlobalVar.formatZero(month)
				+ "-" + "01" + " " + "00:00:00";
		String dtstoptime = "" + year + "-" + GlobalVar.formatZero(month) + "-"
				+ GlobalVar.formatZero(day) + " " + "23:59:59";
		loadBettwenTimesFragment(dtstarttime, dtstoptime);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.choosereports_item:
			// The pane is closed first so the bill table is visible when the date picker returns.
			if (mSlidingLayout.isOpen())
				mSlidingLayout.closePane();

			SelectDtUtil selectutil = new SelectDtUtil();
			selectutil
					.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener() {
						@Override
						public void onSelectedReturn(String starttime,
								String stoptime) {
							loadBettwenTimesFragment(starttime, stoptime);
						}
					});
			selectutil.PopUpDt(PaymentBillsForm.this);
			break;
		case android.R.id.home:
			// Up opens the partner pane if it is closed, and leaves the screen only when the pane
			// is already open, matching onBackPressed.
			if (!mSlidingLayout.isOpen()) {
				mSlidingLayout.openPane();
				return true;
			}
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles only a return from the entry form with a new bill: debts are always refreshed,
		// and the bill is shown only if it falls in the current range.
		if (requestCode == 4096 && resultCode == 4097) {
			// paymentForm中新加一项付款记录后，回到第二个页面后，重新showBusniessItems();
			// 重新计算一下所有的欠款，重显示
			// 新加的付款记录显示在列表最后，
			queryAllDebts();

			PaymentBillItem paybillitem = resultBill(data);
			// The range check compares strings, which assumes the bill dates use the same
			// zero-padded "year-month-day time" layout as the bounds. The new bill is added at the
			// end of the list.
			if (paybillitem.dt.compareTo(_querystartString) >= 0
					&& paybillitem.dt.compareTo(_querystopString) <= 0) {
				paymentbillItems.add(paybillitem);
				showBusinessItems();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When the user hits the back key
		// OPEN if it was closed, or if it was already open, then allow the
		// default back pop
		if (!mSlidingLayout.isOpen()) {
			mSlidingLayout.openPane();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Always returns the ICS helper; the base class's methods are empty.
	 */
	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelperICS();
	}

	private class ActionBarHelper {

		public void init() {
		}

		public void onPanelClosed() {
		}

		public void onPanelOpened() {
		}

		public void onFirstLayout() {
		}

		public void setTitle(CharSequence title) {
		}
	}

	private class ActionBarHelperICS extends ActionBarHelper {

		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		ActionBarHelperICS() {
			mActionBar = getActionBar();
		}

		@Override
		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Both titles start as the activity title; setTitle later replaces only mTitle.
			mDrawerTitle = getTitle();
			mTitle = getTitle();
		}

		@Override
		public void onPanelClosed() {
			super.onPanelClosed();
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(mTitle);
		}

		@Override
		public void onPanelOpened() {
			super.onPanelOpened();
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setTitle(mDrawerTitle);
		}

		/**
		 * Called when a {@link SlidingPaneLayout} that this activity uses is
		 * first laid out. Updates the action bar to match whether the pane
		 * starts open or closed.
		 */
		@Override
		public void onFirstLayout() {
			// The closed-pane state is applied only when the pane can slide and is not open;
			// otherwise the open-pane title is shown.
			final boolean drawerOpen = mSlidingLayout.isSlideable()
					&& !mSlidingLayout.isOpen();
			if (drawerOpen) {
				onPanelClosed();
			} else {
				onPanelOpened();
			}
		}

		@Override
		public void setTitle(CharSequence title) {
			mTitle = title;
		}
	}

	/**
	 * A panel slide listener that forwards open and close events of the
	 * sliding panel to the {@link ActionBarHelper}.
	 */
	private class SliderListener extends
			SlidingPaneLayout.SimplePanelSlideListener {

		@Override
		public void onPanelOpened(View panel) {
			mActionBar.onPanelOpened();
		}

		@Override
		public void onPanelClosed(View panel) {
			mActionBar.onPanelClosed();
		}
	}

	/**
	 * A {@link android.view.ViewTreeObserver.OnGlobalLayoutListener} that
	 * calls through to on first layout.
	 */
	private class FirstLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// The listener removes itself after its first call, so onFirstLayout runs once.
			mActionBar.onFirstLayout();
			// remove the listener
			mSlidingLayout.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		}
	}
}
