/*
 * Runs the till screen: goods chosen in GoodsSelecter, goods from a scan broadcast, or lines from
 * a held cart go into posItems. After each change to that list, showBusinessItems rebuilds the
 * whole table and the count and total labels from it. QueryHuiyuanTask looks members up off the
 * main thread and passes the result to setHuiyuan, which can rewrite the rebate on every line.
 * Payment is handed to PaymentActivity with the cart packed into a slash-separated string, and the
 * bill that comes back is queued for printing before the cart is cleared. Sub-screen results are
 * told apart by request and result code pairs; request code 4096 is shared by goods selection,
 * line editing and taking a held cart.
 */
package com.dalradex.pos;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.business.GoodsSelecter;
import com.dalradex.cnetinventory.FanShu;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.InputDataDialog;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncPosBill;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.GuaDanItem;
import com.dalradex.structs.HuiyuanItem;
import com.dalradex.structs.HytypeItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.PosItem;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * POS收银: the till. A cart of PosItem (goods from GoodsSelecter or the camera), sale or return
 * mode, an optional member, the salesman; held carts live in GlobalVar._guadanItems.
 */
public class PosForm extends SwyActivity {

	/**
	 * Container that showBusinessItems empties and refills: one header row, then one row per cart
	 * line, each row followed by a one-pixel grey separator.
	 */
	private LinearLayout ll_linearLayout = null;
	private Button btchoosehuiyuan = null;
	/**
	 * InsertNewGoods raises the count of an existing line rather than adding a second one for the
	 * same goods number. Row tags and getThisIndex find lines by that number, so only the first
	 * match is ever edited or removed.
	 */
	private List<PosItem> posItems = new ArrayList<PosItem>();
	/**
	 * Switching mode changes only the title, the caption of the total label and the posmodel extra
	 * sent to payment; line amounts are not negated here.
	 */
	private boolean _posmodel = true; // 销售(true) 或 退货(false)
	/**
	 * Set only through setHuiyuan. Both this field and _hytypeItem travel with a held cart and go
	 * to the payment screen.
	 */
	private HuiyuanItem _huiyuanItem = null;
	/**
	 * Its rebate is the starting rebate for new lines in InsertNewGoods; when it is null, new
	 * lines start at 100.
	 */
	private HytypeItem _hytypeItem = null;

	/**
	 * Layout weights, not pixels, for the seven columns in order. appendOnceToTable indexes this
	 * array by cell position, so a row may have at most seven cells.
	 */
	private Integer[] TBWIDTH = {
	100, 170, 250, 120, 120, 120, 150
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posform);
		setTitle("POS收银");
		ActionBar ab = getActionBar();
		// Masked to the home-as-up bit, the XOR flips that single flag from whatever the theme
		// set. When the flag starts off, the up arrow appears, and tapping it reaches
		// onOptionsItemSelected as android.R.id.home, which finishes the screen.
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		ll_linearLayout = (LinearLayout) findViewById(R.id.ll_tablecontent);
		findViewById(R.id.bt_selectgoods).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For this request, onActivityResult expects result code 0x1001 with a goodsnumber
				// extra.
				startActivityForResult(new Intent(PosForm.this, GoodsSelecter.class), 4096);
			}
		});
		findViewById(R.id.bt_scanbarcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Returns without opening the camera when the camera permission check fails.
				startCapture();
			}
		});
		btchoosehuiyuan = (Button) findViewById(R.id.bt_choosehuiyuan);
		btchoosehuiyuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChooseHuiyuan();
			}
		});
		findViewById(R.id.bt_payment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				slotPayment();
			}
		});

		// The worker list and the table both need views from the inflated layout, so they come
		// after setContentView. The receiver registered here is unregistered in onDestroy.
		initWorkerList();
		showBusinessItems();
		registerBoradcastReceiver();
	}

	private void initWorkerList() {
		// Slot 0 is the no-salesman entry, so spinner position p maps to _workerlist index p-1;
		// slotPayment relies on this offset.
		String[] workers = new String[GlobalVar._workerlist.size() + 1];
		workers[0] = "无业务员";
		for (int i = 0; i < GlobalVar._workerlist.size(); ++i) {
			workers[i + 1] = GlobalVar._workerlist.get(i).name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workers);
		adapter.setDropDownViewResource(R.layout.dropdown_stytle);
		Spinner spin = (Spinner) findViewById(R.id.sp_workerman);
		spin.setAdapter(adapter);
	}

	private float getItemMoney(PosItem p) {
		// Rebate is a percentage: count 2 at price 10.00 with rebate 90 gives 2 × 10 × 90 / 100 =
		// 18.00, and rebate 100 means full price.
		return p.count * p.price * p.rebate / 100.0f;
	}

	private float getAllMoney() {
		float allmoney = 0.0f;
		for (PosItem p : posItems) {
			allmoney += getItemMoney(p);
		}
		// The float sum is formatted by GlobalVar.getF2 and parsed back. The total that is shown,
		// held and sent to payment is therefore the formatted value, not the raw sum.
		return Float.parseFloat(GlobalVar.getF2(allmoney));
	}

	private void showBusinessItems() {
		ll_linearLayout.removeAllViews();

		// The header passes -1 for text colour and an empty tag, so it keeps default text and gets
		// no click handlers. Note that -1 as an int is also opaque white, so white cannot be
		// requested through these colour parameters.
		appendOnceToTable(new Object[] { "序号", "条形码", "商品名称/规格", "数量", "单价", "折扣%", "金额" }, getResources().getColor(R.color.hemoucolor), -1, "");
		float totalcount = 0.0f;
		for (int i = 0; i < posItems.size(); ++i) {
			PosItem p = posItems.get(i);
			// Counts are floats, so fractional quantities add up as they are.
			totalcount += p.count;
			// The goods number becomes the row tag, which is what makes the row clickable and maps
			// a tap back to its line.
			appendOnceToTable(new Object[] { i + 1, p.gooditem.barcode, p.gooditem.nameformatString(), GlobalVar.getSmartF(p.count),
			        GlobalVar.getSmartF(p.price), GlobalVar.getSmartF(p.rebate), GlobalVar.getF2(getItemMoney(p)) }, -1,
			        Color.MAGENTA, p.gooditem.number);
		}

		((TextView) findViewById(R.id.tv_goodscount)).setText("商品数量:" + GlobalVar.getSmartF(totalcount));
		((TextView) findViewById(R.id.tv_business_money)).setText((_posmodel ? "应收:" : "应退:") + GlobalVar.getF2(getAllMoney()));
	}

	private View createonceview(int width, String text, int widthweight, int color) {
		TextView onetextView = new TextView(this);
		// The width parameter is really the column index passed from appendOnceToTable, used here
		// as the view id. The column's width comes from widthweight.
		onetextView.setId(width);
		onetextView.setText(text);
		onetextView.setGravity(Gravity.CENTER);
		onetextView.setTextSize(14);
		if (color != -1)
			onetextView.setTextColor(color);
		// A zero base width with a weight lets the cells share the row in TBWIDTH proportions
		// instead of by text length.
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

		for (int i = 0; i < arrays.length; ++i) {
			linearLayout.addView(createonceview(i, arrays[i].toString(), TBWIDTH[i], textcolor));
			// The vertical divider goes between cells only, never after the last one.
			if (i < arrays.length - 1) {
				linearLayout.addView(getlineview());
			}
		}

		linearLayout.setTag(tag);
		// Only cart rows carry a non-empty tag, so only they get the selector background,
		// tap-to-edit and long-press-to-remove. The header is left inert.
		if (tag != "") {
			linearLayout.setClickable(true);
			linearLayout.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
			linearLayout.setOnClickListener(new OnChooseItemClickListener());
			linearLayout.setOnLongClickListener(new OnChooseItemLongClickListener());
		}

		ll_linearLayout.addView(linearLayout);
		ll_linearLayout.addView(getspaceview());
	}

	/**
	 * Linear search by goods number; returns the first matching index, or -1 when no line has that
	 * number.
	 */
	private int getThisIndex(String number) {
		for (int i = 0; i < posItems.size(); ++i) {
			if (number.compareTo(posItems.get(i).gooditem.number) == 0) {
				return i;
			}
		}
		return -1;
	}

	private void InsertNewGoods(String number) {
		// A number with no goods record is ignored without redrawing the table.
		GoodsItem citem = PlatformFunc.getGoodsItem(number);
		if (citem != null) {
			int index = getThisIndex(number);
			if (index != -1) {
				// An existing line keeps any price and rebate edited earlier; only its count grows
				// by one.
				posItems.get(index).count += 1;
			} else {
				PosItem posItem = new PosItem();
				posItem.gooditem = citem;
				posItem.count = 1;
				posItem.price = citem.retailprice;
				// New lines take the member type's rebate if a member is set, otherwise 100.
				posItem.rebate = _hytypeItem != null ? _hytypeItem.getRebate() : 100;
				posItem.cost = citem.cost_price;
				posItems.add(posItem);
			}
			showBusinessItems();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.posform_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.posmodel_item:
				_posmodel = !_posmodel;
				setTitle(_posmodel ? "POS收银" : "POS收银[退货]");
				// The menu caption names the mode the next tap switches to, the opposite of the
				// title.
				item.setTitle(_posmodel ? "退货" : "销售");
				showBusinessItems();
				break;
			case R.id.guadan_item:
				slotGuadan();
				break;
			case R.id.qudan_item:
				// A held cart may only be taken when the current cart is empty, because takeGuadan
				// appends its lines and replaces the member. GuaDanForm answers with result 0x1003
				// and a number extra.
				if (posItems.size() > 0) {
					Toast.makeText(this, "请先结算或挂单当前商品", Toast.LENGTH_SHORT).show();
				} else if (GlobalVar._guadanItems.size() == 0) {
					Toast.makeText(this, "没有挂单", Toast.LENGTH_SHORT).show();
				} else {
					startActivityForResult(new Intent(this, GuaDanForm.class), 4096);
				}
				break;
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void slotGuadan() {
		if (posItems.size() == 0) {
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}

		GuaDanItem guadanItem = new GuaDanItem();
		guadanItem.number = "G" + PlatformFunc.getDateOnly(Calendar.getInstance(Locale.CHINA)) + GlobalVar.getRandomNumber();
		guadanItem.time = GlobalVar.getCurrentTime();
		// The stored money is the total at hold time; it is not recomputed when the cart is taken
		// back.
		guadanItem.money = getAllMoney();
		// The same PosItem objects go into the held cart's own list, so clearPos emptying posItems
		// afterwards leaves the held lines intact.
		guadanItem.poslist.addAll(posItems);
		guadanItem.hyitem = _huiyuanItem;
		guadanItem.hytype = _hytypeItem;
		GlobalVar._guadanItems.add(guadanItem);

		clearPos();
		Toast.makeText(this, "挂单成功:" + guadanItem.number, Toast.LENGTH_SHORT).show();
	}

	private void takeGuadan(String number) {
		for (GuaDanItem guadanItem : GlobalVar._guadanItems) {
			if (guadanItem.number.compareTo(number) == 0) {
				// Lines are appended to posItems. setHuiyuan is called with applyrebate false, so
				// the rebates saved with the held cart stay as they were.
				posItems.addAll(guadanItem.poslist);
				setHuiyuan(guadanItem.hyitem, guadanItem.hytype, false);
				// The break right after remove keeps the for-each from going on over a modified
				// list. An unknown number adds nothing, and the table is still redrawn.
				GlobalVar._guadanItems.remove(guadanItem);
				break;
			}
		}
		showBusinessItems();
	}

	private void clearPos() {
		posItems.clear();
		// Clearing the member with applyrebate false skips the per-line rebate reset, which would
		// be pointless on an empty cart.
		setHuiyuan(null, null, false);
		showBusinessItems();
	}

	/**
	 * With applyrebate false, only the member fields and the button text change. With true, a null
	 * member resets every rebate to 100, and a member with a type sets every rebate to that type's
	 * value. A member whose type is null leaves the rebates untouched.
	 */
	private void setHuiyuan(HuiyuanItem huiyuanItem, HytypeItem hytypeItem, boolean applyrebate) {
		_huiyuanItem = huiyuanItem;
		_hytypeItem = hytypeItem;
		if (huiyuanItem == null) {
			btchoosehuiyuan.setText("会员");
			if (applyrebate) {
				for (PosItem p : posItems) {
					p.rebate = 100;
				}
				showBusinessItems();
			}
			return;
		}
		btchoosehuiyuan.setText("会员:" + huiyuanItem.getName() + " 余额:" + GlobalVar.getSmartF(huiyuanItem.getMoneys())
		        + " 积分:" + huiyuanItem.getScores());
		if (applyrebate && hytypeItem != null) {
			for (PosItem p : posItems) {
				p.rebate = hytypeItem.getRebate();
			}
			showBusinessItems();
		}
	}

	private void ChooseHuiyuan() {
		InputDataDialog inputdata = new InputDataDialog();
		inputdata.setInputOkListener(new InputDataDialog.OnInputOkListener() {
			@Override
			public void onInputData(String data) {
				// Empty input clears the member and resets every line to full price; any other
				// input starts a lookup.
				if (data.length() > 0) {
					new QueryHuiyuanTask(data).execute();
				} else {
					setHuiyuan(null, null, true);
				}
			}
		});

		inputdata.Begin(this, "输入会员卡号或手机号", 2, "");
	}

	private void slotPayment() {
		if (posItems.size() == 0) {
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}

		// Lines are joined by "//" and fields by "/", in the order number, count, price, rebate,
		// cost. Two lines therefore give "n1/c1/p1/r1/k1//n2/c2/p2/r2/k2", each value in Java's
		// default string form.
		String goodslist = "";
		for (int i = 0; i < posItems.size(); ++i) {
			PosItem p = posItems.get(i);
			if (i > 0) {
				goodslist += "//";
			}
			goodslist += p.gooditem.number + "/" + p.count + "/" + p.price + "/" + p.rebate + "/" + p.cost;
		}

		Spinner spin = (Spinner) findViewById(R.id.sp_workerman);
		int sp = spin.getSelectedItemPosition();
		// Position 0 is the no-salesman entry and sends an empty string; any other position sends
		// that worker's phone.
		String businessman = sp > 0 ? GlobalVar._workerlist.get(sp - 1).phone : "";

		Intent intent = new Intent(this, PaymentActivity.class);
		intent.putExtra("money", getAllMoney());
		intent.putExtra("posmodel", _posmodel);
		intent.putExtra("huiyuan", _huiyuanItem);
		intent.putExtra("hytype", _hytypeItem);
		intent.putExtra("businessman", businessman);
		intent.putExtra("goodslist", goodslist);
		// onActivityResult expects FanShu.RESULTCODE_PAYMENT with a billitem extra for this
		// request.
		startActivityForResult(intent, FanShu.REQUESTCODE_PAYMENT);
	}

	private void paidBill(final PosBillItem billItem) {
		PrintFuncPosBill printBill = new PrintFuncPosBill(billItem, 0, 0 == billItem.paytype);
		LocalPrintQunueBt localPrintQunueBT = GlobalVar.jabberserver.getLocalQunueBT();
		// Printing is skipped when the jabber server has no local Bluetooth queue; the sale still
		// completes.
		if (localPrintQunueBT != null)
			localPrintQunueBT.addToQunue(printBill);

		// The cart is cleared before the dialog appears, so it is empty whichever button is
		// pressed.
		clearPos();

		// model 0 gets the collected title; any other value gets the refund title.
		new AlertDialog.Builder(this).setTitle((0 == billItem.model ? "收款成功:" : "退款成功:") + billItem.billnumber)
		        .setMessage("应付:" + GlobalVar.getF2(billItem.paymoney) + "\n实付:" + GlobalVar.getF2(billItem.realmoney)
		                + "\n找零:" + GlobalVar.getF2(billItem.zhaoling))
		        .setPositiveButton("查看帐单", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        Intent intent = new Intent(PosForm.this, PosBillDetailForm.class);
				        intent.putExtra("billitem", billItem);
				        // The bill detail screen is started with RESULTCODE_POS_BLACKOUT_OKAY as
				        // its request code. onActivityResult checks that same value as both
				        // request and result code to show the voided message.
				        startActivityForResult(intent, FanShu.RESULTCODE_POS_BLACKOUT_OKAY);
			        }
		        }).setNegativeButton(R.string.okay, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 4096 && resultCode == 0x1001) {
			InsertNewGoods(intent.getStringExtra("goodsnumber"));
		} else if (requestCode == 4096 && resultCode == 0x1002) {
			// The edited line comes back as a deserialized copy, not the object in posItems. It is
			// matched by goods number, and only count and rebate are copied over; price is
			// unchanged. If the line was removed in the meantime, the result is dropped.
			PosItem chooseItem = (PosItem) intent.getSerializableExtra("congitem");
			int index = getThisIndex(chooseItem.gooditem.number);
			if (index != -1) {
				posItems.get(index).count = chooseItem.count;
				posItems.get(index).rebate = chooseItem.rebate;
				showBusinessItems();
			}
		} else if (requestCode == 4096 && resultCode == 0x1003) {
			takeGuadan(intent.getStringExtra("number"));
		} else if (requestCode == FanShu.REQUESTCODE_PAYMENT && resultCode == FanShu.RESULTCODE_PAYMENT) {
			paidBill((PosBillItem) intent.getSerializableExtra("billitem"));
		} else if (requestCode == FanShu.RESULTCODE_POS_BLACKOUT_OKAY && resultCode == FanShu.RESULTCODE_POS_BLACKOUT_OKAY) {
			Toast.makeText(this, "帐单已作废", Toast.LENGTH_LONG).show();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private class OnChooseItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			int index = getThisIndex(view.getTag().toString());
			if (index != -1) {
				Intent intent = new Intent(PosForm.this, PosItemConfigDlg.class);
				// A serialized copy of the line is sent; edits reach the cart only through the
				// 0x1002 result.
				intent.putExtra("congitem", posItems.get(index));
				startActivityForResult(intent, 4096);
			}
		}
	}

	private class OnChooseItemLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View view) {
			// The index is captured when the dialog is built and used on confirmation. Nothing
			// else removes lines while the dialog is open.
			final int index = getThisIndex(view.getTag().toString());
			if (index != -1) {
				new AlertDialog.Builder(PosForm.this).setTitle("是否移除 [" + posItems.get(index).gooditem.name + "] ?")
				        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
						        posItems.remove(index);
						        showBusinessItems();
					        }
				        }).setNegativeButton(R.string.cancel, null).create().show();
			}
			// Returning true consumes the long press, so the row's tap handler does not also fire.
			return true;
		}
	}

	private void startCapture() {
		if (!DevicePermissionUtil.checkHadCameraPermission(this)) {
			return;
		}

		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		openCameraIntent.putExtra("scanmulti", true);
		openCameraIntent.putExtra("title", "扫一扫商品条码");
		// onActivityResult has no case for request 5380; goods are added only when a
		// scansuccessful broadcast arrives.
		startActivityForResult(openCameraIntent, 5380);
	}

	private class ServerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().compareTo("com.dalradex.inventory.msg.scansuccessful") == 0) {
				// The broadcast carries a barcode, not a goods number. It is resolved first, and
				// InsertNewGoods is given the goods number.
				GoodsItem goodsItem = PlatformFunc.getGoodsItemByBarcode(intent.getStringExtra("result"));
				if (goodsItem != null) {
					InsertNewGoods(goodsItem.number);
					Toast.makeText(PosForm.this, goodsItem.name, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PosForm.this, "此商品不存在", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.dalradex.inventory.msg.scansuccessful");
		// Must stay paired with unregisterReceiver in onDestroy; registering again without
		// unregistering would leave a receiver behind.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Field initialisers run during construction, before onCreate, so registerBoradcastReceiver
	 * never sees a null receiver.
	 */
	private ServerBroadcastReceiver mBroadcastReceiver = new ServerBroadcastReceiver();

	// 按卡号或手机号找会员及其类型
	private class QueryHuiyuanTask extends AsyncTask<String, Void, Boolean> {
		private String _cardorphone = "";
		private HuiyuanItem huiyuanItem = null;
		private HytypeItem hytypeItem = null;
		/**
		 * Lets onPostExecute tell a network or parse error apart from a lookup that found no
		 * match.
		 */
		private boolean failed = false;

		public QueryHuiyuanTask(String cardorphone) {
			_cardorphone = cardorphone;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is dismissed in onPostExecute on every outcome.
			ProgressDialogUtil.showProgressDialog(PosForm.this, "正在查找会员...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The whole member and type list for the current shop phone is downloaded, and
			// matching is done on the device.
			String response = WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-huiyuan-page.aspx",
			        "code=query-huiyuan-alldata&phone=" + GlobalVar.current_phone);
			try {
				JSONObject jo = (JSONObject) new JSONTokener(response).nextValue();
				JSONArray hysArray = jo.getJSONArray("huiyuans");
				for (int i = 0; i < hysArray.length() && huiyuanItem == null; i++) {
					JSONObject h = hysArray.getJSONObject(i);
					// The same input is compared with both card number and phone, and the loop
					// stops at the first hit. An input equal to one member's card and another's
					// phone matches whichever comes first in the array.
					if (_cardorphone.equals(h.getString("cardnumber")) || _cardorphone.equals(h.getString("phone"))) {
						huiyuanItem = new HuiyuanItem();
						huiyuanItem.setId(h.getInt("id"));
						huiyuanItem.setName(h.getString("name"));
						huiyuanItem.setCardnumber(h.getString("cardnumber"));
						huiyuanItem.setPhone(h.getString("phone"));
						huiyuanItem.setHytypeid(h.getInt("hytypeid"));
						huiyuanItem.setScores(h.getInt("scores"));
						huiyuanItem.setMoneys((float) h.getDouble("moneys"));
					}
				}
				JSONArray hytypesArray = jo.getJSONArray("hytypes");
				// Runs only when a member was found. It does not stop early, so with duplicate
				// type ids the last match wins.
				for (int i = 0; i < hytypesArray.length() && huiyuanItem != null; i++) {
					JSONObject t = hytypesArray.getJSONObject(i);
					if (t.getInt("id") == huiyuanItem.getHytypeid()) {
						hytypeItem = new HytypeItem();
						hytypeItem.setId(t.getInt("id"));
						hytypeItem.setName(t.getString("name"));
						hytypeItem.setRebate(t.getInt("rebate"));
						hytypeItem.setScore(t.getInt("score"));
					}
				}
			} catch (Exception e) {
				// Any exception, including a missing JSON key, sets failed. Items already built
				// are kept, so the return value below still decides success.
				failed = true;
			}
			// A member whose type id matches no type counts as not found.
			return huiyuanItem != null && hytypeItem != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ProgressDialogUtil.dismiss();
			if (result) {
				setHuiyuan(huiyuanItem, hytypeItem, true);
			} else if (failed) {
				Toast.makeText(PosForm.this, "查询会员失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PosForm.this, "会员不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
