/*
 * Builds and saves a stock-count bill: a table of goods rows, each holding a book quantity and a
 * counted quantity, kept in step with the chooseItems list. Rows are keyed by their goods number
 * in the view tag. Goods come in from the goods selector result, from barcode-scan broadcasts, or
 * from a bill passed in the launching intent for editing or read-only viewing. A row tap opens
 * PdConfigDlg, whose 4098 result updates that row, and a long press removes the row. Saving posts
 * the bill in an AsyncTask and offers printing. It then returns the bill to the caller under 4097
 * for a new bill or 4098 for an edited one.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.InputDataDialog;
import com.dalradex.dialog.InputDataDialog.OnInputOkListener;
import com.dalradex.dialog.SelectTimeUtil;
import com.dalradex.dialog.SelectTimeUtil.OnSelectDtOnOkListener;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncPandianBill;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.GoodsItem;
import com.dalradex.structs.PdianBillItem;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.ProgressDialogUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 盘点单据
 */
public class PandianForm extends SwyActivity
{
	private LinearLayout ll_linearLayout = null;
	private Button btchoosetime = null;
	private Button btsetinfo = null;
	//表格列宽
	private Integer[] TBWIDTH =new Integer[]{100,170,250,120,150,150,120};
	/**
	 * One entry per goods number, in the same order as the data rows below the header; a row's tag
	 * is the goods number used to find its entry.
	 */
	private List<ChooseItem> chooseItems = new ArrayList<ChooseItem>();
	
	/**
	 * Bill remark; the remark button shows "无" whenever this is empty.
	 */
	private String m_info = "";
	
	//编辑项
	private PdianBillItem _updatebillitem = null;
	/**
	 * True only when a bill was passed and the "onlyshow" extra is set; rows then get no click
	 * handlers and no save menu is inflated.
	 */
	private boolean _onlyshow = false;
	
	//保存后的操作项目
	private PdianBillItem _okayItem = new PdianBillItem();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_pandian);
		setTitle("盘点单");
		// The XOR flips the home-as-up bit from its current value, and the mask limits the change
		// to that one bit.
		ActionBar actionbar=this.getActionBar();
		//切换左侧返回图标
		actionbar.setDisplayOptions(actionbar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, 
				ActionBar.DISPLAY_HOME_AS_UP);
		
		ll_linearLayout = (LinearLayout)findViewById(R.id.ll_tablecontent);
		
		Button btselectgoods = (Button)findViewById(R.id.bt_selectgoods);
		btselectgoods.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				Intent intent = new Intent(PandianForm.this,GoodsSelecter.class);
				// Request code 4096 is shared with PdConfigDlg; onActivityResult tells them apart
				// by result code, 4097 carrying a goods number and 4098 an edited item.
				startActivityForResult(intent,4096);
			}});
		final Button btscanbarcode = (Button)findViewById(R.id.bt_scanbarcode);
		btscanbarcode.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				startCapture();
			}});
		
		btchoosetime = (Button)findViewById(R.id.btn_choosetime);
		btchoosetime.setText(GlobalVar.getCurrentTime());
		btchoosetime.setOnClickListener(new OnClickListener(){
			public void onClick(View v) 
			{
				SelectTimeUtil seltime = new SelectTimeUtil();
				seltime.setSelectDtOnOkListener(new OnSelectDtOnOkListener(){
					public void onSelectedReturn(String date,String time) {btchoosetime.setText(date+" "+time);}});
				seltime.PopUpDlg(PandianForm.this);
			}});
		
		btsetinfo = (Button)findViewById(R.id.bt_setinfo);
		btsetinfo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {SetInformation();}});
		
		// The header row must be added before loadBill, so that the data rows follow it.
		showBusinessItems();
		
		//需要还原
		Intent intent = getIntent();
		// A bill in the intent means edit or view mode; without one the form starts an empty new
		// bill.
		_updatebillitem = (PdianBillItem)intent.getSerializableExtra("pdbillitem");
		if(_updatebillitem != null)
		{
			_onlyshow = intent.getBooleanExtra("onlyshow", false);
			if(_onlyshow)
			{
				// State -1 is shown as voided in the subtitle.
				if(-1 == _updatebillitem.state)
					getActionBar().setSubtitle("盘点单 [显示:"+_updatebillitem.number+" (已作废)]");
				else
					getActionBar().setSubtitle("盘点单 [显示:"+_updatebillitem.number+"]");
			}
			else
				getActionBar().setSubtitle("盘点单 [修改:"+_updatebillitem.number+"]");
			loadBill();
			if(_onlyshow)
			{
				btselectgoods.setVisibility(View.GONE);
				btscanbarcode.setVisibility(View.GONE);
				btchoosetime.setEnabled(false);
				btsetinfo.setEnabled(false);
			}
		}
		
		// Registered on every launch and unregistered in onDestroy, so the two calls stay paired.
		registerBoradcastReceiver();
	}
	
	private void loadBill()
	{
		m_info = _updatebillitem.info;
		if(m_info.length()==0)
			btsetinfo.setText("无");
		else
			btsetinfo.setText(m_info);
		
		btchoosetime.setText(_updatebillitem.dt);
		
		// Decoded goods are appended with sequence numbers 1..n and added to chooseItems in the
		// same order as their rows.
		List<ChooseItem> items = PlatformFunc.decodeGoodsFromString(_updatebillitem.goodslist);
		int i = 0;
		for(ChooseItem chooseitem:items)
		{
			appendOnceToTable(new Object[]{++i,chooseitem.gooditem.barcode,chooseitem.gooditem.nameformatString(),
				chooseitem.gooditem.unit,chooseitem.count,chooseitem.price,chooseitem.info},
				-1,
				-65281,
				chooseitem.gooditem.number);
			chooseItems.add(chooseitem);
		}
		refreshTotal();
	}

	private void showBusinessItems()
	{
		ll_linearLayout.removeAllViews();
		// The header gets an empty tag, so it receives no selector background and matches no entry
		// in chooseItems.
		appendOnceToTable(new Object[]{"序号","条形码","商品名称/规格","单位","账面数量","盘点数量","备注"},
				getResources().getColor(R.color.hemoucolor),
				-1,"");
	}
	
	/**
	 * The id is the column index 0-6, which later lookups use: findViewById(0) for the sequence
	 * column, 5 for counted quantity and 6 for the remark. Width 0 with a weight splits the row by
	 * TBWIDTH; for example, the first column gets 100 of 1060, about 9.4%.
	 */
	private View createonceview(int id,String emptycontent,int width,int color)
	{
		TextView tv = new TextView(this);
		tv.setId(id);
		tv.setText(emptycontent);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(14);
		// -1 keeps the default text color.
		if(color != -1)
			tv.setTextColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				0,  
                LinearLayout.LayoutParams.WRAP_CONTENT,width);
		tv.setLayoutParams(lp);
		return tv;
	}
	
	/**
	 * A 1-pixel horizontal line placed after each row.
	 */
	private View getspaceview()
	{
		View view = new View(this);
		view.setBackgroundColor(Color.LTGRAY);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
		return view;
	}
	
	/**
	 * A 1-pixel vertical divider placed between cells.
	 */
	private View getlineview()
	{
		View view = new View(this);
		view.setBackgroundColor(Color.LTGRAY);
		view.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
	
	private void appendOnceToTable(Object[] names,int backgroundColor,int textcolor,String tag)
	{
		LinearLayout ll_horizontal =new LinearLayout(this);
		ll_horizontal.setOrientation(LinearLayout.HORIZONTAL);
		ll_horizontal.setGravity(Gravity.CENTER_VERTICAL);

		if(backgroundColor != -1)
			ll_horizontal.setBackgroundColor(backgroundColor);
		
		ll_horizontal.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_horizontal.setPadding(0, 5, 0, 5);
		
		for(int i=0;i<names.length;i++)
		{
			// Each cell is followed by a divider except the last, so seven columns produce
			// thirteen child views.
			ll_horizontal.addView(createonceview(i,names[i].toString(),TBWIDTH[i],textcolor));
			if(i<names.length-1)
				ll_horizontal.addView(getlineview());
		}
		ll_horizontal.setTag(tag);
		// Only rows with a goods-number tag become clickable and get the row selector drawable.
		if(tag != "")
		{
			ll_horizontal.setClickable(true);
			ll_horizontal.setBackground(getResources().getDrawable(R.drawable.tablerowselector));
		}
		
		// In read-only mode rows get no listeners, so they can be neither edited nor removed.
		if(_onlyshow==false)
		{
			ll_horizontal.setOnClickListener(new OnChooseItemClickListener());
			ll_horizontal.setOnLongClickListener(new OnChooseItemLongClickListener());
		}
		
		ll_linearLayout.addView(ll_horizontal);
		ll_linearLayout.addView(getspaceview());
	}
	
	//获取this数据
	private ChooseItem getThisItem(String goodsNumber)
	{
		// Linear scan returning the first item whose goods number matches, or null if none does.
		for(ChooseItem chooseItem:chooseItems)
			if(goodsNumber.compareTo(chooseItem.gooditem.number)==0)
				return chooseItem;
		return null;
	}
	
	private int getThisIndex(String goodsNumber)
	{
		// Same match as getThisItem but returns the position, or -1 when absent.
		for(int i=0;i<chooseItems.size();++i)
			if(goodsNumber.compareTo(chooseItems.get(i).gooditem.number)==0)
				return i;
		return -1;
	}
	
	/**
	 * Removes the item at index and its tagged row, then renumbers the later rows' column 0. For
	 * example, removing index 1 of four items turns the old labels 3 and 4 into 2 and 3.
	 */
	private void updateTableWidgets(int index)
	{
		//获取待移除项
		ChooseItem chooseItem = chooseItems.get(index);
		//从table中移除
		View destview = ll_linearLayout.findViewWithTag(chooseItem.gooditem.number);
		ll_linearLayout.removeView(destview);
		//从chooseItems中移除
		chooseItems.remove(index);
		//重新排序
		for(int i=index;i<chooseItems.size();++i)
		{
			chooseItem = chooseItems.get(i);
			destview = ll_linearLayout.findViewWithTag(chooseItem.gooditem.number);
			TextView tv = (TextView)destview.findViewById(0);
			tv.setText(String.valueOf(i+1));
		}
		
		refreshTotal();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The save menu appears only when the bill is editable.
		if(_onlyshow == false)
			getMenuInflater().inflate(R.menu.business_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// Finishing from home sets no result, so the caller receives no bill.
				this.finish();
				break;
			case R.id.business_save_item:
				slotSaveBusiness();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
    //向table中添加一行，或者重新选择商品后的重新刷新操作
	private void InsertNewGoods(String goodsNumber)
	{
		// Goods not found locally are ignored without a message.
		GoodsItem gooditem = PlatformFunc.getGoodsItem(goodsNumber);
		if(gooditem != null)
		{
			// A goods number already in the table is not added again; the totals are still
			// refreshed.
			if(getThisItem(goodsNumber)==null)
			{
				ChooseItem chooseItem = new ChooseItem();
				chooseItem.gooditem = gooditem;
				// Both fields start from stock: count is the book quantity and price holds the
				// counted quantity throughout this class, as refreshTotal and the upload show.
				chooseItem.count = gooditem.stock;
				chooseItem.price = gooditem.stock;
				chooseItem.info = "";
				appendOnceToTable(new Object[]{chooseItems.size()+1,gooditem.barcode,gooditem.nameformatString(),
								gooditem.unit,chooseItem.count,chooseItem.price,chooseItem.info},
						-1,
						-65281,
						gooditem.number);

				chooseItems.add(chooseItem);
			}
			refreshTotal();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == 4096 && resultCode == 4097)
		{
			InsertNewGoods(data.getStringExtra("goodsnumber"));
		}
		else if(requestCode == 4096 && resultCode == 4098)
		{
			//处理参数修改逻辑
			ChooseItem congitem = (ChooseItem)data.getSerializableExtra("congitem");
			// The dialog returns a serialized item, so the live entry is found by goods number and
			// only its counted quantity and remark are copied in.
			ChooseItem chooseItem = getThisItem(congitem.gooditem.number);
			if(chooseItem != null)
			{
				chooseItem.price = congitem.price;
				chooseItem.info = congitem.info;
				
				View view = ll_linearLayout.findViewWithTag(chooseItem.gooditem.number);
				// Columns 5 and 6 hold the counted quantity and the remark.
				TextView tv_count = (TextView)view.findViewById(5);
				tv_count.setText(String.valueOf(chooseItem.price));
				TextView tv_remark = (TextView)view.findViewById(6);
				tv_remark.setText(chooseItem.info);
				
				refreshTotal();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void refreshTotal()
	{
		//统计账面数量，盘点数量
		float zhangmiancount = 0.0f;
		// Book totals sum count and counted totals sum price, both as floats, so they display as,
		// for example, "账面数量:5.0".
		float pandiancount = 0.0f;
		for(int i=0;i<chooseItems.size();++i)
		{
			ChooseItem chooseitem = chooseItems.get(i);
			zhangmiancount += chooseitem.count;
			pandiancount += chooseitem.price;
		}
		TextView tv_zhangmiancount = (TextView)findViewById(R.id.tv_zhangmiancount);
		tv_zhangmiancount.setText("账面数量:"+zhangmiancount);
		TextView tv_pandiancount = (TextView)findViewById(R.id.tv_pandiancount);
		tv_pandiancount.setText("盘点数量:"+pandiancount);
	}
	
	private class OnChooseItemClickListener implements OnClickListener
	{
		public void onClick(View v) 
		{
			// A tap sends the row's item to PdConfigDlg under request 4096; the edit comes back
			// through the 4098 branch of onActivityResult.
			String tag = v.getTag().toString();
			ChooseItem chooseItem = getThisItem(tag);
			if(chooseItem != null)
			{
				Intent intent = new Intent(PandianForm.this,PdConfigDlg.class);
				intent.putExtra("congitem", chooseItem);
				startActivityForResult(intent,4096);
			}
		}
	}
	
	private void SetInformation()
	{
		// The callback stores the entered text and shows "无" when it is empty.
		InputDataDialog dlg = new InputDataDialog();
		dlg.setInputOkListener(new OnInputOkListener(){
			public void onInputData(String data) 
			{
				m_info = data;
				btsetinfo.setText(m_info.length()==0?"无":m_info);
			}});
		dlg.Begin(this, "设置备注信息",2,m_info);
	}
	
	private void startCapture()
	{
		// Capture starts only when the permission check passes; otherwise nothing more happens
		// here.
		if(DevicePermissionUtil.checkHadCameraPermission(this))
			gotoCapture();
	}
	
	private void gotoCapture()
	{
		// Scanned codes arrive through the broadcast receiver; onActivityResult has no branch for
		// request 5380.
		Intent intent = new Intent(PandianForm.this,CaptureActivity.class);
		//多次扫描
		intent.putExtra("scanmulti",true);
		//标题
		intent.putExtra("title","扫一扫商品条码");
		startActivityForResult(intent, 5380);
	}
	
	private void slotSaveBusiness()
	{
		// An empty bill only shows a toast; no request is sent.
		if(chooseItems.size()==0)
		{
			Toast.makeText(this, "请选择至少一个商品", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//统计信息
		float goodscount = 0.0f;
		float pandiancount = 0.0f;
		//goodslist=
		String goodslist = "";
		// Items are encoded as number/count/price/remark and joined with "//". For example, two
		// items give "A1/5.0/4.0/ //B2/3.0/3.0/x".
		for(int i=0;i<chooseItems.size();++i)
		{
			ChooseItem item = chooseItems.get(i);
			goodscount += item.count;
			pandiancount += item.price;
			String chooseinfo = GlobalVar.clearSpecialSymbols(item.info);
			// An empty remark becomes a space, so the last field is never empty between
			// separators.
			if(chooseinfo.length() == 0)
				chooseinfo = " ";
			if(i>0)
				goodslist += "//";
			goodslist += item.gooditem.number+"/"+item.count+"/"+
					item.price+"/"+chooseinfo;
		}
		
		//备注信息
		String info = GlobalVar.clearSpecialSymbols(m_info);

		String strdt = btchoosetime.getText().toString().trim();
		//保存
		String url = null;
		// Editing sends change-pandian-bill with the existing number; a new bill sends
		// put-pandian-bill.
		if(_updatebillitem != null)
		{
			url = "code=change-pandian-bill&number="+_updatebillitem.number;
		}
		else
			url = "code=put-pandian-bill";
		
		// goodslist and info pass through encodeUtf8, while the phone numbers, totals and dt are
		// appended as they are.
		String content = "phone="+GlobalVar.current_phone+"&workerid="+GlobalVar._staff_phone
				+"&goodslist="+GlobalVar.encodeUtf8(goodslist)
				+"&goodscount="+goodscount+"&pandiancount="+pandiancount
				+"&info="+GlobalVar.encodeUtf8(info)+"&dt="+strdt;
		String allcontent = url+"&"+content;
		
		// Filled before the request so the print and return steps can use it; number and goodslist
		// are set from the server reply.
		_okayItem.number = "";
		_okayItem.goodslist = "";
		_okayItem.goodscount = goodscount;
		_okayItem.pandiancount = pandiancount;
		_okayItem.dt = strdt;
		_okayItem.workerid = GlobalVar._staff_phone;
		_okayItem.state = 0;
		_okayItem.info = info;
		
		new SaveBusinessToServerTask().execute(allcontent);
	}
	
	private void finishThisActivity()
	{
		Intent intent = new Intent();
		intent.putExtra("pdbillitem", _okayItem);
		// 4097 tells the caller a new bill was created and 4098 that an existing one was changed.
		if(_updatebillitem == null)
			setResult(4097,intent);
		else
			setResult(4098,intent);
		finish();
	}
	
	private class SaveBusinessToServerTask extends AsyncTask<String,Void,String>
	{
		@Override
		protected void onPreExecute() {ProgressDialogUtil.showProgressDialog(PandianForm.this, "正在保存单据，请稍候...");}
		
		@Override
		protected String doInBackground(String... params) 
		{
			// Runs off the UI thread and hands the response string to onPostExecute.
			return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-pandian-page.aspx", params[0]);
		}
		
		private void gotoPrintBill()
		{
			// The dialog cannot be dismissed without a button, and both buttons end in
			// finishThisActivity.
			new AlertDialog.Builder(PandianForm.this,R.style.customDialog).setTitle("打印单据?")
			.setPositiveButton("打印",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1) 
				{
					PrintFuncPandianBill printfunc = new PrintFuncPandianBill(_okayItem);
					LocalPrintQunueBt printqunue = GlobalVar.jabberserver.getLocalQunueBT();
					// With no print queue, the bill is not printed but the activity still
					// finishes.
					if(printqunue != null)
						printqunue.addToQunue(printfunc);
					finishThisActivity();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() 
			{public void onClick(DialogInterface arg0, int arg1) {finishThisActivity();}}).setCancelable(false).show();	
		}
		
		@Override
	    protected void onPostExecute(String result) 
	    {
			ProgressDialogUtil.dismiss();
			// A null or empty response counts as failure and the form stays open, so the user can
			// retry.
			if(result == null || result.length() == 0)
				Toast.makeText(PandianForm.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
			else
			{
				//保存成功
				try
				{
					// The reply must be a JSON object with number, goodslist and nsbc; a different
					// value or a missing key throws into the failure toast.
					JSONObject jsObject = (JSONObject) new JSONTokener(result).nextValue();
					String receiptno = jsObject.getString("number");
					String returngoodslist = jsObject.getString("goodslist");
					String nsbc = jsObject.getString("nsbc");
					// nsbc is passed to PlatformFunc to update the locally held goods data before
					// printing.
					PlatformFunc.updateNsbcDatsToGoods(nsbc);
					
					_okayItem.number = receiptno;
					_okayItem.goodslist = returngoodslist;
					gotoPrintBill();
				}
				catch(Exception ex)
				{
					Toast.makeText(PandianForm.this, "单据保存失败?", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
	
	private class OnChooseItemLongClickListener implements OnLongClickListener
	{
		public boolean onLongClick(View v) 
		{
			// The row tag resolves to an index, and removal happens only after confirmation.
			final int index = getThisIndex(v.getTag().toString());
			if(index != -1)
			{
				final ChooseItem chooseItem = chooseItems.get(index);
				new AlertDialog.Builder(PandianForm.this).setTitle("是否移除 ["+chooseItem.gooditem.name+"] ?")
					.setPositiveButton(R.string.remove,new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {updateTableWidgets(index);}})
					.setNegativeButton(R.string.cancel,null).create().show();
			}
			//已处理，不再传播
			return true;
		}
	}
	
	/*
	 * 广播接收扫描成功后的商品条码
	 */
	public void registerBoradcastReceiver() 
	{
        IntentFilter myIntentFilter = new IntentFilter();
        // The action string must match the one the scanner broadcasts.
        myIntentFilter.addAction("com.dalradex.inventory.msg.scansuccessful");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	protected void onDestroy() 
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	// 定义广播类型
    private class ServerBroadcastReceiver extends BroadcastReceiver 
    {
    	public void onReceive(Context context, Intent intent) 
    	{
    		//扫描成功
    		if(intent.getAction().compareTo("com.dalradex.inventory.msg.scansuccessful")==0)
    		{
    			// A barcode is mapped to its goods and added like a selected item; an unknown
    			// barcode only shows a toast.
    			String barcode = intent.getStringExtra("result");
    			GoodsItem gooditem = PlatformFunc.getGoodsItemByBarcode(barcode);
    			if(gooditem != null)
    			{
    				InsertNewGoods(gooditem.number);
    				Toast.makeText(PandianForm.this, gooditem.name, Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				Toast.makeText(PandianForm.this, "此商品不存在", Toast.LENGTH_SHORT).show();
    			}
    		}
        }
    }
    
    /**
     * Created when the activity is constructed, so it exists before onCreate registers it.
     */
    private ServerBroadcastReceiver mBroadcastReceiver = new ServerBroadcastReceiver();
	
}
