/*
 * Runs a sales-return bill form: the user picks goods by list, barcode scan or config dialog, sets
 * pricing options, and saves the bill to a web page, then can print it. Goods lines live in
 * chooseItems and are mirrored as dynamically built table rows tagged with each goods number, so
 * every edit updates both. Saving is a chain: the menu validates the bill, InputMoneyDlg returns
 * the paid amount, a background post stores the bill, and the server's reply fills _okayItem
 * before the print prompt finishes the activity. Protected hooks supply the title, bill code,
 * partner list and URL, so a subclass can reuse the flow.
 */
package com.dalradex.business;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.InputDataDialog;
import com.dalradex.dialog.SelectTimeUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncSaleBill;
import com.dalradex.print.PrintFunction;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Dialog results share request code 4096 and are told apart by result code: 4097 is a chosen goods
 * number, 4098 an edited line and 4099 the paid money.
 */
public class SaleBack extends SwyActivity {

	/**
	 * Container for the table rows. The header row comes first, and each row is followed by a
	 * one-pixel separator view.
	 */
	private LinearLayout ll_linearLayout = null;
	private Button btsetrebate = null;
	private Button btsetyouhui = null;
	private Button btchoosetime = null;
	private Button btsetinfo = null;
	/**
	 * Bill lines in table order, so index i matches the row numbered i + 1. Lookups assume each
	 * goods number appears at most once.
	 */
	private List<ChooseItem> chooseItems = new ArrayList<ChooseItem>();
	/**
	 * Index into the saletypes spinner array. Value 1 selects trade prices, and any other value
	 * selects retail prices.
	 */
	private int m_saletype = 0; //零售
	/**
	 * Rebate as a whole percentage. SetRebate keeps it within 1–100, and it is applied before the
	 * youhui amount is subtracted.
	 */
	private int m_rebate = 100; //折扣100%
	private float m_youhui = 0.0f; //无优惠
	private String m_info = "";

	/**
	 * Layout weights for the eight table columns, read by column index in appendOnceToTable. A row
	 * with more than eight cells would overrun this array.
	 */
	private Integer[] TBWIDTH = {
	100, 170, 250, 120, 120, 120, 150, 120
	};
	/**
	 * Non-null when the activity was opened with an existing bill. Saving then sends a change
	 * request instead of a new one.
	 */
	private SaleBillItem _updatebillitem = null;
	private boolean _onlyshow = false;

	/**
	 * Result bill, filled when the bill is saved. Its number and goodslist stay empty until the
	 * server reply sets them, and it is returned to the caller on finish.
	 */
	private SaleBillItem _okayItem = new SaleBillItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_salebill);
		setTitle(billTitle());
		ActionBar ab = getActionBar();
		// The mask limits the change to the up-arrow bit, and the XOR flips that bit from its
		// current state. The resulting home item is handled in onOptionsItemSelected by finishing.
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);
		Button bt_selectgoods = (Button) findViewById(R.id.bt_selectgoods);
		bt_selectgoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SaleBack.this, GoodsSelecter.class);
				startActivityForResult(intent, 4096);
			}
		});
		Button bt_scanbarcode = (Button) findViewById(R.id.bt_scanbarcode);
		bt_scanbarcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCapture();
			}
		});

		btsetrebate = (Button) findViewById(R.id.bt_setrebet);
		btsetrebate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SetRebate();
			}
		});

		btsetyouhui = (Button) findViewById(R.id.bt_setyouhui);
		btsetyouhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SetYouHui();
			}
		});

		btchoosetime = (Button) findViewById(R.id.btn_choosetime);
		// Defaults the bill time to now. loadBill replaces it for an existing bill, and
		// slotSaveBusiness later reads this button's text as the bill time.
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelectTimeUtil selectTimeUtil = new SelectTimeUtil();
				selectTimeUtil.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener() {
					@Override
					public void onSelectedReturn(String dtPart, String tmPart) {
						btchoosetime.setText(dtPart + " " + tmPart);
					}
				});
				selectTimeUtil.PopUpDlg(SaleBack.this);
			}
		});

		btsetinfo = (Button) findViewById(R.id.bt_setinfo);
		btsetinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SetInformation();
			}
		});

		// The spinners must have adapters before loadBill sets their selections, and the header
		// row must exist before item rows are appended.
		initSaleTypeList();
		initCustomerList();
		initWorkerList();
		initSettleAccountList();

		showBusinessItems();

		Intent intent = getIntent();
		_updatebillitem = readBill(intent);
		if (_updatebillitem != null) {
			// When true, the bill is shown read-only: appendOnceToTable skips row listeners and
			// the save menu is not inflated.
			_onlyshow = intent.getBooleanExtra("onlyshow", false);

			if (_onlyshow) {
				if (-1 == _updatebillitem.state) // -1：作废
					getActionBar().setSubtitle(billTitle() + " [显示:" + _updatebillitem.number + " (已作废)]");
				else
					getActionBar().setSubtitle(billTitle() + " [显示:" + _updatebillitem.number + "]");
			} else {
				getActionBar().setSubtitle(billTitle() + " [修改:" + _updatebillitem.number + "]");
			}

			// Runs while _onlyshow is already set, so the loaded rows get no click listeners in
			// read-only mode.
			loadBill();

			if (_onlyshow) {
				bt_selectgoods.setVisibility(View.GONE);
				bt_scanbarcode.setVisibility(View.GONE);
				btsetrebate.setEnabled(false);
				btsetyouhui.setEnabled(false);
				btchoosetime.setEnabled(false);
				btsetinfo.setEnabled(false);
			}
		}

		// Barcode scans arrive through this broadcast rather than through onActivityResult.
		registerBoradcastReceiver();
	}

	protected String billTitle() {
		return "销售退货单";
	}

	protected String billCode() {
		return "sale-back";
	}

	protected boolean isSale() {
		return false;
	}

	/** A sale or sale return: a customer, a sale type and a rebate (BuyForm: a supplier and neither). */
	protected boolean saleKind() {
		return true;
	}

	protected String pageUrl() {
		return "http://203.0.113.10:8050/tablet-sale-page.aspx";
	}

	/** The partners the spinner offers: the customers here, the suppliers in BuyForm. */
	protected int partnerCount() {
		return GlobalVar._customerItems.size();
	}

	protected String partnerNumber(int i) {
		return GlobalVar._customerItems.get(i).number;
	}

	protected String partnerName(int i) {
		return GlobalVar._customerItems.get(i).name;
	}

	/** A new line's price: the trade price for a trade sale, else the retail price. */
	protected float linePrice(GoodsItem goods) {
		return m_saletype == 1 ? goods.tradeprice : goods.retailprice;
	}

	protected SaleBillItem readBill(Intent intent) {
		return (SaleBillItem) intent.getSerializableExtra("salebillitem");
	}

	protected void putBill(Intent intent, SaleBillItem bill) {
		intent.putExtra("salebillitem", bill);
	}

	protected PrintFunction printer(SaleBillItem bill) {
		return new PrintFuncSaleBill(bill, isSale());
	}

	/** The goods money after the rebate. */
	private float rebated(float money) {
		// Example: 250 of goods at rebate 85 gives 250 * 85 / 100 = 212.5. When saleKind() is
		// false, the rebate is ignored.
		return saleKind() ? money * m_rebate / 100.0f : money;
	}

	private void loadBill() {
		Spinner sptype = (Spinner) findViewById(R.id.sp_saletype);
		// m_saletype is set before setSelection, so the spinner callback sees an unchanged
		// position. This keeps the loaded line prices instead of repricing them.
		m_saletype = _updatebillitem.saletype;
		sptype.setSelection(_updatebillitem.saletype);
		Spinner spcustomer = (Spinner) findViewById(R.id.sp_salecustomer);
		// The loop does not stop at the first match, so the last matching partner wins. If nothing
		// matches, the spinner keeps its default selection.
		for (int i = 0; i < partnerCount(); ++i) {
			if (partnerNumber(i).compareTo(_updatebillitem.customernumber) == 0) {
				spcustomer.setSelection(i);
			}
		}

		Spinner spsa = (Spinner) findViewById(R.id.sp_settleaccount);
		for (int i = 0; i < GlobalVar._settleaccountslist.size(); ++i) {
			if (GlobalVar._settleaccountslist.get(i).id.compareTo(_updatebillitem.settleaccountid) == 0) {
				spsa.setSelection(i);
			}
		}

		Spinner spworker = (Spinner) findViewById(R.id.sp_workerman);
		for (int i = 0; i < GlobalVar._workerlist.size(); ++i) {
			if (GlobalVar._workerlist.get(i).phone.compareTo(_updatebillitem.businessman) == 0) {
				spworker.setSelection(i);
			}
		}

		m_rebate = _updatebillitem.rebate;
		btsetrebate.setText(m_rebate + "%");
		m_youhui = _updatebillitem.youhui;
		btsetyouhui.setText(GlobalVar.getSmartF(m_youhui) + "元");
		m_info = _updatebillitem.info;
		btsetinfo.setText(m_info.length() == 0 ? "无" : m_info);
		btchoosetime.setText(_updatebillitem.dt);

		// Loaded lines are appended in stored order and numbered from 1, keeping row numbers
		// aligned with chooseItems indexes.
		List<ChooseItem> goodslist = PlatformFunc.decodeGoodsFromString(_updatebillitem.goodslist);
		for (int i = 0; i < goodslist.size(); ++i) {
			ChooseItem chooseItem = goodslist.get(i);
			appendOnceToTable(new Object[] { i + 1, chooseItem.gooditem.barcode, chooseItem.gooditem.nameformatString(),
			        chooseItem.gooditem.unit, chooseItem.count, chooseItem.price, GlobalVar.getF2(chooseItem.count * chooseItem.price),
			        chooseItem.info }, -1, Color.MAGENTA, chooseItem.gooditem.number);
			chooseItems.add(chooseItem);
		}
		refreshTotal();

		if (_onlyshow) {
			sptype.setEnabled(false);
			spcustomer.setEnabled(false);
			spsa.setEnabled(false);
			spworker.setEnabled(false);
		}
	}

	private void initSaleTypeList() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources()
		        .getStringArray(R.array.saletypes));
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner sp = (Spinner) findViewById(R.id.sp_saletype);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Guards against the selection event fired with the current position, including
				// the first one after the adapter is set. Without it, prices edited in the config
				// dialog would be overwritten.
				if (position == m_saletype)
					return;
				m_saletype = position;

				for (int i = 0; i < chooseItems.size(); ++i) {
					ChooseItem citem = chooseItems.get(i);
					// Repricing every line replaces any price set by hand through the line config
					// dialog.
					citem.price = m_saletype == 1 ? citem.gooditem.tradeprice : citem.gooditem.retailprice;
					// Rows are found by their goods-number tag, and cells by their column index,
					// which createonceview stores as the view id.
					View convertView = ll_linearLayout.findViewWithTag(citem.gooditem.number);
					((TextView) convertView.findViewById(5)).setText(String.valueOf(citem.price));
					((TextView) convertView.findViewById(6)).setText(GlobalVar.getF2(citem.count * citem.price));
				}
				refreshTotal();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initCustomerList() {
		// Each entry reads "number name". Positions match partnerNumber(i), which slotSaveBusiness
		// relies on to map the selection back to a number.
		String[] customers = new String[partnerCount()];
		for (int i = 0; i < partnerCount(); ++i) {
			customers[i] = partnerNumber(i) + " " + partnerName(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, customers);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spin = (Spinner) findViewById(R.id.sp_salecustomer);
		spin.setAdapter(adapter);
	}

	private void initWorkerList() {
		String[] workers = new String[GlobalVar._workerlist.size()];
		for (int i = 0; i < GlobalVar._workerlist.size(); ++i) {
			workers[i] = GlobalVar._workerlist.get(i).name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workers);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spin = (Spinner) findViewById(R.id.sp_workerman);
		spin.setAdapter(adapter);
	}

	private void initSettleAccountList() {
		String[] accountsList = new String[GlobalVar._settleaccountslist.size()];
		for (int i = 0; i < GlobalVar._settleaccountslist.size(); ++i) {
			accountsList[i] = GlobalVar._settleaccountslist.get(i).name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, accountsList);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spin = (Spinner) findViewById(R.id.sp_settleaccount);
		spin.setAdapter(adapter);
	}

	private void showBusinessItems() {
		ll_linearLayout.removeAllViews();

		// The header passes an empty tag, so it maps to no goods number and is not treated as a
		// bill line.
		appendOnceToTable(new Object[] { "序号", "条形码", "商品名称/规格", "单位", "数量", "单价", "金额", "备注" }, getResources().getColor(R.color.hemoucolor), -1, "");
	}

	private View createonceview(int width, String text, int widthweight, int color) {
		TextView onetextView = new TextView(this);
		// The column index becomes the view id, which lets callers address a cell with
		// findViewById(0..7) inside a row.
		onetextView.setId(width);
		onetextView.setText(text);
		onetextView.setGravity(Gravity.CENTER);
		onetextView.setTextSize(14);
		if (color != -1)
			onetextView.setTextColor(color);
		// Zero width with a weight splits the row width in proportion to TBWIDTH. For example,
		// column 2 gets 250 out of a total of 1150.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, widthweight);
		onetextView.setLayoutParams(params);
		return onetextView;
	}

	private View getspaceview() {
		View spaceview = new View(this);
		spaceview.setBackgroundColor(Color.LTGRAY);
		spaceview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return spaceview;
	}

	private View getlineview() {
		View verticalSpaceview = new View(this);
		verticalSpaceview.setBackgroundColor(Color.LTGRAY);
		verticalSpaceview.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		return verticalSpaceview;
	}

	private void appendOnceToTable(Object[] arrays, int bgcolor, int textcolor, String tag) {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		if (bgcolor != -1)
			linearLayout.setBackgroundColor(bgcolor);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(params);
		linearLayout.setPadding(0, 5, 0, 5);

		// A vertical divider is placed between cells but not after the last one.
		for (int i = 0; i < arrays.length; ++i) {
			View onetextView = createonceview(i, arrays[i].toString(), TBWIDTH[i], textcolor);
			linearLayout.addView(onetextView);
			if (i < arrays.length - 1) {
				linearLayout.addView(getlineview());
			}
		}

		// The tag is the goods number, used by findViewWithTag and by the click listeners to find
		// the matching ChooseItem.
		linearLayout.setTag(tag);
		if (tag != "") {
			linearLayout.setClickable(true);
			linearLayout.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
		}
		if (_onlyshow == false) {
			linearLayout.setOnClickListener(new OnChooseItemClickListener());
			linearLayout.setOnLongClickListener(new OnChooseItemLongClickListener());
		}

		ll_linearLayout.addView(linearLayout);
		ll_linearLayout.addView(getspaceview());
	}

	/**
	 * Linear scan by goods number that returns the first match, or null if the goods is not in the
	 * bill.
	 */
	private ChooseItem getThisItem(String number) {
		for (ChooseItem citem : chooseItems) {
			if (number.compareTo(citem.gooditem.number) == 0) {
				return citem;
			}
		}
		return null;
	}

	private int getThisIndex(String number) {
		for (int i = 0; i < chooseItems.size(); ++i) {
			if (number.compareTo(chooseItems.get(i).gooditem.number) == 0) {
				return i;
			}
		}
		return -1;
	}

	private void updateTableWidgets(int index) {
		ChooseItem witem = chooseItems.get(index);
		View w = ll_linearLayout.findViewWithTag(witem.gooditem.number);
		ll_linearLayout.removeView(w);
		chooseItems.remove(index);
		for (; index < chooseItems.size(); ++index) {
			witem = chooseItems.get(index);
			View wview = ll_linearLayout.findViewWithTag(witem.gooditem.number);
			((TextView) wview.findViewById(0)).setText(String.valueOf(index + 1));
		}

		refreshTotal();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Read-only bills get no save item, so slotInputMoney can only run when the bill is
		// editable.
		if (_onlyshow == false) {
			getMenuInflater().inflate(R.menu.business_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.business_save_item:
				slotInputMoney();
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validation before payment entry: at least one line, a partner and a settle account must be
	 * selected, and the final amount must be zero or more. Any failure shows a toast and stops.
	 */
	private void slotInputMoney() {
		if (chooseItems.size() == 0) {
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}

		Spinner spinner = (Spinner) findViewById(R.id.sp_salecustomer);
		int sp = spinner.getSelectedItemPosition();
		if (sp < 0) {
			Toast.makeText(this, saleKind() ? "请选择一个客户" : "请选择一个供应商", Toast.LENGTH_SHORT).show();
			return;
		}

		spinner = (Spinner) findViewById(R.id.sp_settleaccount);
		sp = spinner.getSelectedItemPosition();
		if (sp < 0) {
			Toast.makeText(this, "请选择一个结算账户", Toast.LENGTH_SHORT).show();
			return;
		}

		float tmoney = 0;
		for (int i = 0; i < chooseItems.size(); ++i) {
			ChooseItem chooseItem = chooseItems.get(i);
			tmoney += chooseItem.count * chooseItem.price;
		}
		// Example: goods 250 at rebate 80 gives 200. Subtracting youhui 30 leaves 170, which is
		// passed to InputMoneyDlg formatted by getF2.
		float alltotalmoney = rebated(tmoney) - m_youhui;
		if (alltotalmoney < 0.0f) {
			Toast.makeText(this, "金额必须大于等于0", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(this, InputMoneyDlg.class);
		intent.putExtra("money", GlobalVar.getF2(alltotalmoney));
		startActivityForResult(intent, 4096);
	}

	/**
	 * Adds one unit of the goods. An existing line gets its count raised and its count and amount
	 * cells updated, while an unknown number is silently ignored.
	 */
	private void InsertNewGoods(String number) {
		GoodsItem citem = PlatformFunc.getGoodsItem(number);
		if (citem != null) {
			ChooseItem chooseItem = getThisItem(number);
			if (chooseItem != null) {
				chooseItem.count += 1;
				View convertView = ll_linearLayout.findViewWithTag(chooseItem.gooditem.number);
				((TextView) convertView.findViewById(4)).setText(String.valueOf(chooseItem.count));
				((TextView) convertView.findViewById(6)).setText(GlobalVar.getF2(chooseItem.count * chooseItem.price));
			} else {
				chooseItem = new ChooseItem();
				chooseItem.gooditem = citem;
				chooseItem.count = 1;
				// A new line is priced from the current sale type. Its row number is the next one,
				// chooseItems.size() + 1, taken before the item is added.
				chooseItem.price = linePrice(citem);
				chooseItem.info = "";

				appendOnceToTable(new Object[] { chooseItems.size() + 1, citem.barcode, citem.nameformatString(), citem.unit,
				        chooseItem.count, chooseItem.price, GlobalVar.getF2(chooseItem.count * chooseItem.price), chooseItem.info }, -1,
				        Color.MAGENTA, citem.number);
				chooseItems.add(chooseItem);
			}
			refreshTotal();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result 4097 comes from GoodsSelecter, 4098 from SaleConfigDlg and 4099 from
		// InputMoneyDlg, all started with request 4096.
		if (requestCode == 4096 && resultCode == 4097) {
			String number = intent.getStringExtra("goodsnumber");
			InsertNewGoods(number);
		} else if (requestCode == 4096 && resultCode == 4098) {
			ChooseItem chooseItem = (ChooseItem) intent.getSerializableExtra("congitem");
			// The returned item is a separate object from the one sent, so the matching local line
			// is found by goods number and its fields are copied over.
			ChooseItem citem = getThisItem(chooseItem.gooditem.number);
			if (citem != null) {
				citem.count = chooseItem.count;
				citem.price = chooseItem.price;
				citem.info = chooseItem.info;

				View convertView = ll_linearLayout.findViewWithTag(citem.gooditem.number);
				((TextView) convertView.findViewById(4)).setText(String.valueOf(citem.count));
				((TextView) convertView.findViewById(5)).setText(String.valueOf(citem.price));
				((TextView) convertView.findViewById(6)).setText(String.valueOf(citem.count * citem.price));
				((TextView) convertView.findViewById(7)).setText(citem.info);

				refreshTotal();
			}
		} else if (requestCode == 4096 && resultCode == 4099) {
			float money = intent.getFloatExtra("money", 0);
			// The money entered in InputMoneyDlg is the amount paid, and it starts the save.
			slotSaveBusiness(money);
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Recomputes all three totals from chooseItems after any change to lines, rebate or youhui.
	 */
	private void refreshTotal() {
		float totalcount = 0.0f;
		float allmoney = 0.0f;
		for (int i = 0; i < chooseItems.size(); ++i) {
			ChooseItem chooseItem = chooseItems.get(i);
			float moneyi = chooseItem.count * chooseItem.price;
			totalcount += chooseItem.count;
			allmoney += moneyi;
		}

		float alltotalmoney = rebated(allmoney) - m_youhui;

		((TextView) findViewById(R.id.tv_goodscount)).setText("商品数量:" + totalcount);
		((TextView) findViewById(R.id.tv_goodsmoney)).setText("商品金额:" + GlobalVar.getF2(allmoney));
		((TextView) findViewById(R.id.tv_business_money)).setText("金额:" + GlobalVar.getF2(alltotalmoney));
	}

	private void SetRebate() {
		InputDataDialog inputdata = new InputDataDialog();
		inputdata.setInputOkListener(new InputDataDialog.OnInputOkListener() {
			@Override
			public void onInputData(String data) {
				// Empty input leaves the rebate unchanged. Values outside 1–100 are rejected with
				// a toast.
				if (data.length() > 0) {
					int iv = Integer.parseInt(data);
					if (iv < 1 || iv > 100) {
						Toast.makeText(SaleBack.this, "请输入1-100的整数", Toast.LENGTH_LONG).show();
						return;
					}
					m_rebate = iv;
					refreshTotal();

					btsetrebate.setText(iv + "%");
				}
			}
		});

		inputdata.Begin(this, "设置折扣率（输入1-100）", 0, String.valueOf(m_rebate));
	}

	private void SetYouHui() {
		InputDataDialog inputdata = new InputDataDialog();
		inputdata.setInputOkListener(new InputDataDialog.OnInputOkListener() {
			@Override
			public void onInputData(String data) {
				// Empty input is ignored. Any parsed amount is accepted here, and a negative final
				// total is only caught later in slotInputMoney.
				if (data.length() > 0) {
					float fv = Float.parseFloat(data);
					m_youhui = fv;
					refreshTotal();

					btsetyouhui.setText(GlobalVar.getSmartF(fv) + "元");
				}
			}
		});

		inputdata.Begin(this, "设置优惠金额", 1, GlobalVar.getSmartF(m_youhui));
	}

	private void SetInformation() {
		InputDataDialog inputdata = new InputDataDialog();
		inputdata.setInputOkListener(new InputDataDialog.OnInputOkListener() {
			@Override
			public void onInputData(String data) {
				// An empty note is allowed and is shown as the placeholder text.
				m_info = data;
				btsetinfo.setText(m_info.length() == 0 ? "无" : m_info);
			}
		});

		inputdata.Begin(this, "设置备注信息", 2, m_info);
	}

	private void startCapture() {
		// Scanning only starts when the permission check returns true. Otherwise the method
		// returns without opening the camera.
		if (!DevicePermissionUtil.checkHadCameraPermission(this)) {
			return;
		}

		gotoCapture();
	}

	private void gotoCapture() {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		// Requests multi-scan mode. Results come back through the scansuccessful broadcast, not
		// through request code 5380, which onActivityResult does not handle.
		openCameraIntent.putExtra("scanmulti", true);
		openCameraIntent.putExtra("title", "扫一扫商品条码");
		startActivityForResult(openCameraIntent, 5380);
	}

	private void slotSaveBusiness(float money) {
		int saletype = m_saletype;
		Spinner spin = (Spinner) findViewById(R.id.sp_salecustomer);
		// An empty partner list sends an empty number. Otherwise the spinner position is mapped
		// back through partnerNumber.
		String customernumber = partnerCount() > 0 ? partnerNumber(spin.getSelectedItemPosition())
		        : "";
		spin = (Spinner) findViewById(R.id.sp_settleaccount);
		String settleaccountnumber = GlobalVar._settleaccountslist.size() > 0 ? GlobalVar._settleaccountslist.get(
		        spin.getSelectedItemPosition()).id : "";
		spin = (Spinner) findViewById(R.id.sp_workerman);
		String workerphone = GlobalVar._workerlist.size() > 0 ? GlobalVar._workerlist.get(spin.getSelectedItemPosition()).phone
		        : "";
		String goodsdata = "";
		float tmoney = 0.0f, totalcount = 0.0f;
		for (int i = 0; i < chooseItems.size(); ++i) {
			ChooseItem chooseItem = chooseItems.get(i);
			float moneyi = chooseItem.count * chooseItem.price;
			totalcount += chooseItem.count;
			tmoney += moneyi;

			String cleaninfo = GlobalVar.clearSpecialSymbols(chooseItem.info);
			// A blank note becomes a single space so each line keeps all four slash-separated
			// fields.
			if (cleaninfo.length() == 0)
				cleaninfo = " ";

			// Lines are joined by "//", and each line is "number/count/price/note", so the note
			// text must not contain those separators.
			if (i > 0) {
				goodsdata += "//";
			}

			goodsdata += chooseItem.gooditem.number
			        + "/" + chooseItem.count
			        + "/" + chooseItem.price
			        + "/" + cleaninfo;
		}
		int rebate = m_rebate;
		float youhui = m_youhui;
		float alltotalmoney = rebated(tmoney) - youhui;
		// Example: a final amount of 200 with 150 paid gives thisqianmoney = 50.
		float thisqianmoney = alltotalmoney - money;

		String cleaninfo = GlobalVar.clearSpecialSymbols(m_info);

		String dt = btchoosetime.getText().toString().trim();

		String cdata = "";
		// Produces "code=change-" + billCode() with the existing number when editing, or
		// "code=put-" + billCode() for a new bill.
		if (_updatebillitem != null) {
			cdata = "code=change-" + billCode() + "&number=" + _updatebillitem.number + "&";
		} else {
			cdata = "code=put-" + billCode() + "&";
		}

		// Partner and rebate fields depend on saleKind(). Goods list and note are encoded with
		// encodeUtf8, but the other values are added as plain text.
		String sdata = cdata
		        + "phone=" + GlobalVar.current_phone
		        + (saleKind() ? "&customernumber=" : "&suppliernumber=") + customernumber
		        + "&workerid=" + GlobalVar._staff_phone
		        + (saleKind() ? "&saletype=" + saletype : "")
		        + "&goodslist=" + GlobalVar.encodeUtf8(goodsdata)
		        + "&goodscount=" + totalcount
		        + "&goodsmoney=" + tmoney
		        + (saleKind() ? "&rebate=" + rebate : "")
		        + "&youhui=" + youhui
		        + "&money=" + alltotalmoney
		        + "&paymoney=" + money
		        + "&thisqianmoney=" + thisqianmoney
		        + "&settleaccountid=" + settleaccountnumber
		        + "&info=" + GlobalVar.encodeUtf8(cleaninfo)
		        + "&businessman=" + workerphone
		        + "&dt=" + dt;

		// Filled now so the print and return steps have the bill data. The number and goodslist
		// are set only after the server replies.
		_okayItem.number = "";
		_okayItem.customernumber = customernumber;
		_okayItem.saletype = saletype;
		_okayItem.goodslist = "";
		_okayItem.goodscount = totalcount;
		_okayItem.goodsmoney = tmoney;
		_okayItem.rebate = rebate;
		_okayItem.youhui = youhui;
		_okayItem.money = alltotalmoney;
		_okayItem.paymoney = money;
		_okayItem.thisqianmoney = thisqianmoney;
		_okayItem.paytype = 0;
		_okayItem.settleaccountid = settleaccountnumber;
		_okayItem.dt = dt;
		_okayItem.businessman = workerphone;
		_okayItem.workerid = GlobalVar._staff_phone;
		_okayItem.state = 0;
		_okayItem.info = cleaninfo;

		// The post runs off the UI thread, and the reply is handled in onPostExecute.
		new SaveBusinessToServerTask().execute(sdata);
	}

	private void finishThisActivity() {
		Intent intent = new Intent();
		putBill(intent, _okayItem);
		if (_updatebillitem == null) {
			// Tells the caller whether a new bill (4097) or an updated bill (4098) is being
			// returned in the intent.
			setResult(4097, intent);
		} else {
			setResult(4098, intent);
		}

		finish();
	}

	private class OnChooseItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Opens SaleConfigDlg for the tapped line. Its edits return with result 4098.
			String number = view.getTag().toString();
			ChooseItem chooseItem = getThisItem(number);
			if (chooseItem != null) {
				Intent intent = new Intent(SaleBack.this, SaleConfigDlg.class);
				intent.putExtra("congitem", chooseItem);
				startActivityForResult(intent, 4096);
			}
		}
	}

	private class OnChooseItemLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			String number = view.getTag().toString();
			final int index = getThisIndex(number);
			if (index != -1) {
				final ChooseItem chooseItem = chooseItems.get(index);

				// Removal happens only after the user confirms. The index is captured when the
				// dialog opens.
				new AlertDialog.Builder(SaleBack.this).setTitle("是否移除 [" + chooseItem.gooditem.name + "] ?")
				        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
						        updateTableWidgets(index);
					        }
				        }).setNegativeButton(R.string.cancel, null).create().show();
			}
			// Returning true consumes the long click, so a normal click does not follow.
			return true;
		}
	}

	private class ServerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.compareTo("com.dalradex.inventory.msg.scansuccessful") == 0) {
				String barcode = intent.getStringExtra("result");
				// The scanned barcode is mapped to goods. Known goods go through the same path as
				// list selection, raising the count for repeat scans.
				GoodsItem goodsItem = PlatformFunc.getGoodsItemByBarcode(barcode);
				if (goodsItem != null) {
					InsertNewGoods(goodsItem.number);
					Toast.makeText(SaleBack.this, goodsItem.name, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SaleBack.this, "此商品不存在", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.dalradex.inventory.msg.scansuccessful");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Created when the field is initialised, before onCreate runs, so it is ready when
	 * registerBoradcastReceiver and onDestroy use it.
	 */
	private ServerBroadcastReceiver mBroadcastReceiver = new ServerBroadcastReceiver();

	private class SaveBusinessToServerTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SaleBack.this, "正在保存单据，请稍候...");
		}

		@Override
		protected String doInBackground(String... params) {
			return WebPostAndroidWorker.doInBackground(pageUrl(), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Success requires a JSON object with number, goodslist and nsbc. Any parse error,
			// missing key or empty reply shows the failure toast and keeps the form open.
			if (result != null && result.length() > 0) {
				try {
					JSONTokener jsonParser = new JSONTokener(result);
					JSONObject jo = (JSONObject) jsonParser.nextValue();
					String number = jo.getString("number");
					String goodslist = jo.getString("goodslist");

					// 更新nsbc字段
					String nsbcs = jo.getString("nsbc");
					// Goods data is updated from the reply before the bill is printed or returned.
					PlatformFunc.updateNsbcDatsToGoods(nsbcs);

					_okayItem.number = number;
					_okayItem.goodslist = goodslist;

					gotoPrintBill();
				} catch (Exception ex) {
					Toast.makeText(SaleBack.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SaleBack.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}

		private void gotoPrintBill() {
			// The dialog cannot be cancelled, so the user must choose. Both buttons finish the
			// activity, and printing is only queued when a local queue exists.
			new AlertDialog.Builder(SaleBack.this, R.style.customDialog).setTitle("打印单据?")
			        .setPositiveButton("打印", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        PrintFunction printBill = printer(_okayItem);
					        LocalPrintQunueBt localPrintQunueBT = GlobalVar.jabberserver.getLocalQunueBT();
					        if (localPrintQunueBT != null)
						        localPrintQunueBT.addToQunue(printBill);

					        finishThisActivity();
				        }
			        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
					        finishThisActivity();
				        }
			        }).setCancelable(false).show();
		}
	}
}
