/*
 * Manages membership records: it shows a searchable list of members that it fetches from a server
 * page, and it offers per-member actions. The actions are view, recharge balance, adjust points,
 * open a history screen, redeem points, clear records, edit and delete, plus adding a member from
 * the options menu. Each server call is an AsyncTask that posts a form-encoded string and reads a
 * JSON reply with a "code" of "success" or "error". Successful replies patch the shared lists
 * huiyuanlist and hytypelist on the UI thread, and then showDatasInUi rebuilds showlist, the text
 * the ListView displays. The search text is not sent to the server; each keystroke refetches every
 * member, and the filter is applied while the reply is parsed.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncSilence;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.HuiyuanItem;
import com.dalradex.structs.HytypeItem;
import com.dalradex.utils.SimbolUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen that implements SearchView's query listener so that each change to the search box
 * triggers a fresh member fetch.
 */
public class HuiyuanActivity extends
		SwyActivity implements SearchView.OnQueryTextListener {

	private SearchView mSearchView;
	private ListView mListView;
	/**
	 * Wraps showlist directly, so code changes showlist in place and then calls
	 * notifyDataSetChanged instead of building a new adapter.
	 */
	private ArrayAdapter<String> mAdapter = null;
	
	/**
	 * Member types from the last successful or partial fetch; used to resolve type names and to
	 * fill the type spinners.
	 */
	private ArrayList<HytypeItem> hytypelist = new ArrayList<HytypeItem>();
	/**
	 * Members currently shown; showDatasInUi keeps showlist parallel to it, so row i of the list
	 * describes huiyuanlist.get(i).
	 */
	private ArrayList<HuiyuanItem> huiyuanlist = new ArrayList<HuiyuanItem>();
	/**
	 * Display strings backing mAdapter, one per entry of huiyuanlist and in the same order.
	 */
	private ArrayList<String> showlist  = new ArrayList<String>();
	
	/**
	 * Substring filter on card number or phone; the empty default matches every member because
	 * String.contains("") is always true.
	 */
	private String searchTextString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.huiyuan);		
		setTitle("会员档案");
		
		ActionBar bar = getActionBar();
		// XOR flips the home-as-up bit and the mask limits the change to that bit; the resulting
		// up arrow is handled by the android.R.id.home case in onOptionsItemSelected, which
		// finishes the screen.
		bar.setDisplayOptions(
				bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);

		// 配置搜索视图
		mSearchView = (SearchView) findViewById(R.id.search_view);
		// Keeping the view expanded shows the query field at once instead of a search icon.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setOnQueryTextListener(this);
		// Searching is driven entirely by onQueryTextChange, so no submit button is shown.
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setQueryHint("输入会员卡号或手机号");
		
		// 配置搜索结果显示列表
		mListView = (ListView) findViewById(R.id.list_view);
		// Text filtering is enabled on the list, but the member filter itself is applied in
		// QueryHuiyuanTask.
		mListView.setTextFilterEnabled(true);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, showlist);
		mListView.setAdapter(mAdapter);
		// The first fetch starts here; it runs asynchronously, so the list stays empty until
		// QueryHuiyuanTask.onPostExecute fills it.
		loadHuiyuansDatas();
		
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapterView,
        			View view, int position, long l) {
 
        		// Maps the clicked display string back to its index in showlist, which equals the
        		// index in huiyuanlist; if two rows render identical text, indexOf returns the
        		// first of them.
        		final int currentposition = showlist.indexOf(adapterView.getItemAtPosition(position));
        		final HuiyuanItem huiyuanItem = huiyuanlist.get(currentposition);
        		
        		// The menu items come from R.array.show_huiyuan_menus, and the which values 0 to 7
        		// below follow that array's order, so reordering the array changes which action
        		// each entry runs.
        		AlertDialog adb = new AlertDialog.Builder(HuiyuanActivity.this,R.style.customDialog)
    			.setTitle(huiyuanItem.getName())
    			.setItems(R.array.show_huiyuan_menus,new DialogInterface.OnClickListener() 
    			{  
        			@Override
        			public void onClick(DialogInterface dialog, int which) 
        			{  
        				// Dispatches to the handler for each menu position: 0 view, 1 recharge, 2
        				// points up or down, 3 history screen, 4 redeem, 5 clear records after an
        				// admin password prompt, 6 edit, 7 delete.
        				if(0 == which){
        					showOneItem(currentposition);
        				}
        				else if(1 == which){
        					rechargeAccount(currentposition);
        				}
        				else if(2 == which){
        					integralUpDown(currentposition);
        				}
        				else if(3 == which){
        					// The history screen receives the member object itself as the
        					// "huiyuan" extra, so HuiyuanItem must be storable in an Intent.
        					Intent intent = new Intent(HuiyuanActivity.this,HyPersonnelWaterActivity.class);
        					intent.putExtra("huiyuan", huiyuanItem);
        					startActivity(intent);
        				}
        				else if(4 == which){
        					duihuanJifen(currentposition);
        				}
        				else if(5 == which){
        					// Clearing records needs an extra admin password dialog before the
        					// confirmation that clearWaterOneItem shows.
        					final View tableOneView = getLayoutInflater().inflate(R.layout.delpayments,null);
        					TextView tv = (TextView)tableOneView.findViewById(R.id.tv_promit);
        					tv.setText("警告：此功能只能管理员操作！");
        					
        					AlertDialog adb = new AlertDialog.Builder(HuiyuanActivity.this)
        					.setTitle("请输入管理员登录密码")
        					.setView(tableOneView)
        					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        						@Override
        						public void onClick(DialogInterface arg0, int arg1) {
        							EditText et = (EditText)tableOneView.findViewById(R.id.et_loginpass);
        							String pass = et.getText().toString();
        							// An empty password silently cancels the action; any non-empty
        							// value is passed on and checked by the server.
        							if(pass.length() > 0){
        								clearWaterOneItem(currentposition,pass);
        							}
        						}
        					})
        					.setNegativeButton("取消", null)
        					.setCancelable(true)
        					.show();
        				}
        				else if(6 == which){
        					updateOneItem(currentposition);
        				}
        				else if(7 == which){
        					deleteOneItem(currentposition);
        				}
        			}  
        		})  
        		.create();  
        		// The dialog is built with create() and shown explicitly; the inner admin dialog
        		// uses show() directly, which does the same in one call.
        		adb.show();
        		
        	}
        });
		
	}

	@Override
	// 搜索内容改变的回调方法
	public boolean onQueryTextChange(String newText) {
		// Every change stores the new filter and refetches all members; an empty query restores
		// the full list.
		if(newText != searchTextString){
			searchTextString = newText;
			loadHuiyuansDatas();
		}
		return true;
	}

	@Override
	// 按下提交按钮的回调函数
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to the SearchView; the submit button is disabled
		// in onCreate anyway.
		return false;
	}
	
	//清除会员流水记录
	private void clearWaterOneItem(int dataid,final String passwordString){
		// Asks for confirmation and then posts huiyuan-clearrecoreds with the admin password UTF-8
		// encoded; on success ClearRecordsHuiyuanTask zeroes the local balance and points of this
		// member id.
		final HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);
		
		new AlertDialog.Builder(HuiyuanActivity.this)
			.setTitle("你是否确定清空会员 [" + huiyuanItem.getName() + "] 的积分，余额和所有交易记录?")
			.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// The member id goes both into the request and into the task
							// constructor, because the success reply carries no member data for
							// onPostExecute to look up.
							new ClearRecordsHuiyuanTask(huiyuanItem.getId()).execute("code=huiyuan-clearrecoreds" 
								+ "&phone=" + GlobalVar.current_phone
								+ "&huiyuanid=" + huiyuanItem.getId() 
								+ "&password=" + GlobalVar.encodeUtf8(passwordString));
						}
					}).setNegativeButton(R.string.cancel, null).create()
			.show();
	}
	
	//充值
	private void rechargeAccount(int dataid){
		// Builds the recharge dialog: an amount field, a gift amount field and a
		// settlement-account spinner whose entries come from GlobalVar._settleaccountslist.
		final HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View ftypeView = inflater.inflate(R.layout.chongzhi, null);
		final EditText et = (EditText)ftypeView.findViewById(R.id.et_chongzhimoneys);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resetting the text and then selecting it all means a tap highlights the whole
				// amount, so typing replaces it instead of appending.
				et.setText(et.getText().toString());
				Selection.selectAll(et.getText());
			}
		});
		
		// arr is index-aligned with GlobalVar._settleaccountslist, so the spinner position picked
		// later reads the matching account id straight from that list.
		String arr[] = new String[GlobalVar._settleaccountslist.size()];
		for(int i = 0; i < GlobalVar._settleaccountslist.size(); i++){
			arr[i] = GlobalVar._settleaccountslist.get(i).name;
		}
		final ArrayAdapter<String> gtadapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arr);
		gtadapter
				.setDropDownViewResource(R.layout.dropdown_stytle);
		
		//结算账户
		final Spinner gtspinner = (Spinner) ftypeView
				.findViewById(R.id.sp_settleaccount);
		gtspinner.setAdapter(gtadapter);
		
		new AlertDialog.Builder(this)
		.setTitle("充值")
		.setView(ftypeView)
		.setMessage("请输入充值的金额，单位元，输入负数可以扣余额：")
		.setIcon(R.drawable.android_edit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {
				
				String m= et.getText().toString();
				// An empty or unparseable amount becomes 0, and a zero amount sends no request at
				// all; negative amounts are allowed and reduce the balance.
				float rechargeMoneys = 0;
				if (m.length() > 0) {
					try {
						rechargeMoneys = Float.parseFloat(m);
					} catch (NumberFormatException e) {
						rechargeMoneys = 0;
					}
				}
				
				m = ( (EditText) ftypeView
						.findViewById(R.id.et_chongzhizhengsong))
						.getText().toString();
				// The gift amount is parsed the same way and sent as songmoney, even when it is
				// zero or negative.
				float rechargeMoneysGift = 0;
				if (m.length() > 0) {
					try {
						rechargeMoneysGift = Float.parseFloat(m);
					} catch (NumberFormatException e) {
						rechargeMoneysGift = 0;
					}
				}
				
				String settleaccountId = "";
				// With no settlement accounts, settleaccountId stays empty and is still sent as
				// the settleaccountid parameter.
				if(GlobalVar._settleaccountslist.size() > 0){
					settleaccountId = GlobalVar._settleaccountslist.get(gtspinner.getSelectedItemPosition()).id;
				}
				
				if(rechargeMoneys != 0){
					
					//打印充值凭证
					float jmoney = huiyuanItem.getMoneys();
					jmoney += rechargeMoneys;
					if(jmoney < 0){
						jmoney = 0;
					}
					if(rechargeMoneysGift > 0){
						jmoney += rechargeMoneysGift;
					}					
					// Copies into final locals so the anonymous task subclass can capture them.
					final float printMoneys = rechargeMoneys;
					final float printMoneysGift = rechargeMoneysGift;
					final float printSurplus = jmoney;
					// Anonymous subclass of RechargeMoneyTask: super.onPostExecute first updates
					// the local balance and the list, and the receipt is printed only when the
					// server reported success.
					new RechargeMoneyTask() {
						@Override
						protected void onPostExecute(final Boolean success) {
							super.onPostExecute(success);
							if (success) {
								printRechargePingzheng(huiyuanItem,printMoneys,printMoneysGift,printSurplus);
							}
						}
					}.execute("code=huiyuan-chongzhi-settleaccount"
							+ "&phone=" + GlobalVar.current_phone
							+ "&huiyuanid=" + huiyuanItem.getId()
							+ "&money=" + rechargeMoneys
							+ "&songmoney=" + rechargeMoneysGift
							+ "&settleaccountid=" + settleaccountId);
				}

			}
		}).setNegativeButton("取消", null).setCancelable(false)
		.show();
	}
	//打印充值凭证
	private void printRechargePingzheng(HuiyuanItem huiyuanItem,float rechargemoney,float giftmoney,float surplusmoney){
		// Builds a plain-text recharge receipt and hands it to the local Bluetooth print queue; if
		// GlobalVar.jabberserver returns no queue, nothing is printed and no error is shown.
		StringBuffer sb = new StringBuffer();
		
		sb.append("会员充值凭证\n\n");
		
		String hyId = huiyuanItem.getName();
		// The member label joins the name with the card number and phone, skipping empty ones;
		// name "A", card "8001" and no phone give "A,8001".
		if(!huiyuanItem.getCardnumber().isEmpty())
			hyId += "," + huiyuanItem.getCardnumber();
		if(!huiyuanItem.getPhone().isEmpty())
			hyId += "," + huiyuanItem.getPhone();
		sb.append("会员:" + hyId + "\n");
		
		sb.append("充值:" + String.valueOf(rechargemoney) + "元" + "\n");
		
		// The gift line appears only for a positive gift, matching how the balance on the receipt
		// was computed.
		if(giftmoney > 0){
			sb.append("赠送:" + String.valueOf(giftmoney) + "元" + "\n");
		}
		
		sb.append("余额:" + String.valueOf(surplusmoney) + "元" + "\n");
		
		sb.append("时间:" + SimbolUtils.getCurrentDataTimeStringGlobal() + "\n");
		
		String contentString = sb.toString();
		// The receipt is wrapped in a PrintFuncSilence job and added to the queue, so printing
		// runs outside this call.
		PrintFuncSilence printfun = new PrintFuncSilence(contentString);
		LocalPrintQunueBt lpqbt = GlobalVar.jabberserver.getLocalQunueBT();
		if(lpqbt != null)
			lpqbt.addToQunue(printfun);
	}
	
	//充减积分
	private void integralUpDown(int dataid){
		// Shows the points dialog; the radio button picks add or subtract and the field holds a
		// positive count.
		final HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View ftypeView = inflater.inflate(R.layout.jiajianscores, null);
		final EditText et = (EditText)ftypeView.findViewById(R.id.et_jifenscores);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et.setText(et.getText().toString());
				Selection.selectAll(et.getText());
			}
		});
		
		new AlertDialog.Builder(this)
		.setTitle("积分充减")
		.setView(ftypeView)
		.setIcon(R.drawable.android_edit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {

				//是否加积分
				RadioButton rb = (RadioButton)ftypeView.findViewById(R.id.rb_jiascores);
				
				// An empty field gives 0 and sends nothing; the text goes through Integer.parseInt
				// with no catch, unlike the recharge parsing above.
				String integralString = et.getText().toString();
				int integralCnt  = 0;
				if(integralString.length() > 0){
					integralCnt = Integer.parseInt(integralString);
				}
				
				// Only a positive count is posted; the direction is sent separately as isjia,
				// which is 1 when the add radio is checked and 0 otherwise.
				if(integralCnt > 0){
					
					int isjiajifen = 1;
					if(!rb.isChecked()){
						isjiajifen = 0;
					}
					
					new IntegralScoreTask().execute("code=huiyuan-chongjifen"
							+ "&phone=" + GlobalVar.current_phone
							+ "&huiyuanid=" + huiyuanItem.getId() 
							+ "&isjia=" + isjiajifen
							+ "&jifen=" + integralCnt);
				}
			}
		}).setNegativeButton("取消", null).setCancelable(false)
		.show();
		
	}
	
	//兑换积分
	private void duihuanJifen(int dataid){
		// Redeems points for this member with a free-text note; on success DuihuanScoreTask copies
		// the server's new point total into the local record.
		final HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View ftypeView = inflater.inflate(R.layout.jifenduihuan, null);
				
		new AlertDialog.Builder(this)
		.setTitle("积分兑换")
		.setView(ftypeView)
		.setIcon(R.drawable.android_edit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int whichButton) {

				//兑换积分
				String integralString = ( (EditText) ftypeView
					.findViewById(R.id.et_duihuanscores))
					.getText().toString();
				
				String infoString = ( (EditText) ftypeView
					.findViewById(R.id.et_duihuaninfo))
					.getText().toString();
				
				// The note is passed through GlobalVar.clearSpecialSymbols and then UTF-8 encoded
				// before it goes into the request string.
				infoString = GlobalVar.clearSpecialSymbols(infoString);
				
				int integralCnt  = 0;
				if(integralString.length() > 0){
					integralCnt = Integer.parseInt(integralString);
				}
				
				// A count of 0 (including an empty field) sends no request.
				if(integralCnt > 0){					
					new DuihuanScoreTask().execute("code=huiyuan-duihuanjifen"
						+ "&phone=" + GlobalVar.current_phone
						+ "&huiyuanid=" + huiyuanItem.getId() 
						+ "&jifen=" + integralCnt
						+ "&info=" + GlobalVar.encodeUtf8(infoString));
				}
			}
		}).setNegativeButton("取消", null).setCancelable(false)
		.show();
		
	}
	
	
	
	//显示一个会员信息
	private void showOneItem(int dataid){
		
		// Shows a read-only summary of one member; the OK button has an empty handler, and
		// clicking it only closes the dialog.
		HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);
		
		String showinfo = "会员分类：";
		// If the member's type id is not in hytypelist, the lookup returns null and string
		// concatenation prints the text "null".
		showinfo += getHuiyuanTypeNameFromId(huiyuanItem.getHytypeid()) + "\n";
		showinfo += "卡号：" + huiyuanItem.getCardnumber() + "\n";
		showinfo += "手机号：" + huiyuanItem.getPhone() + "\n";
		showinfo += "积分：" + huiyuanItem.getScores() + "\n";
		showinfo += "余额：" + huiyuanItem.getMoneys() + "\n";
		
		String sexString = "";
		// Sex is stored as a code: 0, 1 and 2 each map to a label, and any other value shows an
		// empty label.
		if(0 == huiyuanItem.getSex()){
			sexString = "男";
		}
		else if(1 == huiyuanItem.getSex()){
			sexString = "女";
		}
		else if(2 == huiyuanItem.getSex()){
			sexString = "保密";
		}
		showinfo += "性别：" + sexString + "\n";
		showinfo += "生日：" + huiyuanItem.getBirthday() + "\n";
		showinfo += "注册时间：" + huiyuanItem.getRegisterdt() + "\n";
		showinfo += "描述：" + huiyuanItem.getInfo();
    	
        new AlertDialog.Builder(HuiyuanActivity.this)
        	.setTitle(huiyuanItem.getName())
        	.setMessage(showinfo)
        	.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create().show();
	}
	
	//修改会员信息
	private void updateOneItem(int dataid){
		// Opens the edit dialog prefilled from the member; confirming validates the fields and
		// calls updateHuiyuanToDb.
		final HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);
		
		// Spinner labels are index-aligned with hytypelist, so the selected position maps straight
		// back to a type id when the dialog is confirmed.
		String[] newarr = new String[hytypelist.size()];
		for(int i = 0; i < hytypelist.size(); i++){
			newarr[i] = hytypelist.get(i).getName();
		}
		
		final View ftypeView = LayoutInflater.from(this).inflate(
				R.layout.au_huiyuan, null);
		
		//会员分类
		final Spinner htspinner = (Spinner) ftypeView
				.findViewById(R.id.sp_huiyuantype);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, newarr);
		adapter
				.setDropDownViewResource(R.layout.dropdown_stytle);
		htspinner.setAdapter(adapter);
		
		// getHyTypeItemIdByHyTypeId returns 0 for an unknown type id, so such members open with
		// the first type selected.
		int position = getHyTypeItemIdByHyTypeId(huiyuanItem.getHytypeid());
		if(position >= 0){
			htspinner.setSelection(position);
		}
		
		//会员名称
		final EditText et = (EditText) ftypeView
				.findViewById(R.id.et_huiyuanname);
		et.setText(huiyuanItem.getName());
		
		//会员卡号
		final EditText etcardnumber = (EditText) ftypeView
				.findViewById(R.id.et_huiyuancardnumber);
		etcardnumber.setText(huiyuanItem.getCardnumber());
		
		//会员手机号
		final EditText etphone = (EditText) ftypeView
				.findViewById(R.id.et_huiyuanphone);
		etphone.setText(huiyuanItem.getPhone());
		
		//会员性别
		final Spinner spinnersex = (Spinner) ftypeView
				.findViewById(R.id.sp_huiyuansex);
		ArrayAdapter<String> sexadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexarrs));
		sexadapter.setDropDownViewResource(R.layout.dropdown_stytle);
		spinnersex.setAdapter(sexadapter);
		// The stored sex code is used directly as the spinner position, which assumes
		// R.array.sexarrs lists its entries in code order 0, 1, 2.
		spinnersex.setSelection(huiyuanItem.getSex());
		
		//会员生日
		final Button birthdayButton = (Button) ftypeView.findViewById(R.id.btn_choosebirthday);
		// The button label holds the birthday text; on confirm the label is read back as the value
		// to send, so the picker only has to update the label.
		birthdayButton.setText(huiyuanItem.getBirthday());
		
		birthdayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year = 1980;
				int month = 1;
				int day = 1;
				
				// A non-empty birthday is split on "-" and expected to have year, month and day
				// parts; an empty one starts the picker at 1980-1-1.
				if (huiyuanItem.getBirthday().length() > 0){
					String[] ds = huiyuanItem.getBirthday().split("-");
					year = Integer.parseInt(ds[0]);
					month = Integer.parseInt(ds[1]);
					day = Integer.parseInt(ds[2]);
				}
				
				DatePickerDialog dpd = new DatePickerDialog(
						HuiyuanActivity.this, 
						new DatePickerDialog.OnDateSetListener(){
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								// DatePicker months are zero-based, hence month-1 when seeding and
								// month+1 when formatting; choosing 5 March 1990 gives month 2 and
								// the label "1990-3-5", without zero padding.
								String dateStr = year + "-" + (month+1) + "-" + day;
								birthdayButton.setText(dateStr);
							}
						}, 
						year, month - 1, day);
				dpd.show();
			}
		});
		
		new AlertDialog.Builder(HuiyuanActivity.this,R.style.customDialog)
			.setTitle("修改会员")
			.setView(ftypeView)
			.setIcon(R.drawable.android_pratice)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int whichButton) {
					// hytype stays -1 only when there are no member types.
					int hytype = -1;
					if(hytypelist.size() > 0){
						int position = htspinner.getSelectedItemPosition();
						hytype = hytypelist.get(position).getId();
					}
					
					String name = et.getText().toString();
					name = GlobalVar.clearSpecialSymbols(name);
					String cardnumber = etcardnumber.getText().toString();
					String phone = etphone.getText().toString();
					int sexint = spinnersex.getSelectedItemPosition();
					String birthday = birthdayButton.getText().toString();
					
					// A name that is empty after symbol cleaning, or a member with both card and
					// phone empty, shows a toast and sends no update.
					if (name.isEmpty()) {
						Toast.makeText(HuiyuanActivity.this, "会员名称不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (cardnumber.isEmpty() && phone.isEmpty()) {
						Toast.makeText(HuiyuanActivity.this, "会员卡号和手机号至少填一个!", Toast.LENGTH_SHORT).show();
						return;
					}
																			
					// Birthday is sent exactly as the button label shows it.
					updateHuiyuanToDb(huiyuanItem.getId(),name, cardnumber, phone,
							sexint, birthday, hytype);
				}
			}).setNegativeButton("取消", null).setCancelable(false)
			.show();
	}
	
	//删除一个会员信息
	private void deleteOneItem(int dataid){
		// Confirms and then posts del-huiyuan; DelHuiyuanTask removes the member locally by id
		// once the server reports success.
		final HuiyuanItem huiyuanItem = huiyuanlist.get(dataid);
		
		new AlertDialog.Builder(HuiyuanActivity.this)
		.setTitle("你是否确定删除 [" + huiyuanItem.getName() + "] 此会员?")
		.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						new DelHuiyuanTask(huiyuanItem.getId()).execute("code=del-huiyuan"
							+ "&phone=" + GlobalVar.current_phone
							+ "&huiyuanid=" + huiyuanItem.getId());
					}
				}).setNegativeButton(R.string.cancel, null).create()
		.show();
		
	}
	
	//从服务器下载会员数据
	private void loadHuiyuansDatas(){
		// Always fetches the full member set for the current phone; the search filter is applied
		// on the device, not sent to the server.
		new QueryHuiyuanTask().execute("code=query-huiyuan-alldata"
				+ "&phone=" + GlobalVar.current_phone);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// MenuInflater可以将一个menu资源文件填充到Menu实例中  
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.add_menu, menu);
	    // Renames the first item of the shared add_menu resource for this screen.
	    menu.getItem(0).setTitle("添加会员");
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		switch (menuItem.getItemId()) {
			case R.id.addtion_item: {                                                                       
				// Adding a member needs at least one type, so the type spinner always has a
				// selection to send.
				if(hytypelist.size() <= 0){
					Toast.makeText(HuiyuanActivity.this, "请先添加一个会员分类!", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				String[] arr = new String[hytypelist.size()];
				for(int i = 0; i < hytypelist.size(); i++){
					arr[i] = hytypelist.get(i).getName();
				}
				
				final View ftypeView = LayoutInflater.from(this).inflate(
						R.layout.au_huiyuan, null);
				
				//会员分类
				final Spinner htspinner = (Spinner) ftypeView
						.findViewById(R.id.sp_huiyuantype);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_dropdown_item, arr);
				adapter
						.setDropDownViewResource(R.layout.dropdown_stytle);
				htspinner.setAdapter(adapter);
				
				//会员性别
				final Spinner spinnersex = (Spinner) ftypeView
						.findViewById(R.id.sp_huiyuansex);
				ArrayAdapter<String> sexadapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexarrs));
				sexadapter.setDropDownViewResource(R.layout.dropdown_stytle);
				spinnersex.setAdapter(sexadapter);
				
				//会员生日
				final Button birthdayButton = (Button) ftypeView.findViewById(R.id.btn_choosebirthday);
				// Each time the add form opens, the picker starts at 1980-1-1, because a new
				// member has no stored birthday to seed it.
				birthdayButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int year = 1980;
						int month = 1;
						int day = 1;
						
						DatePickerDialog dpd = new DatePickerDialog(
								HuiyuanActivity.this, 
								new DatePickerDialog.OnDateSetListener(){
									@Override
									public void onDateSet(DatePicker view, int year,
											int month, int day) {
										String dateStr = year + "-" + (month+1) + "-" + day;
										birthdayButton.setText(dateStr);
									}
								}, 
								year, month-1, day);
						dpd.show();
					}
				});
				
				// On confirm, the fields are read from ftypeView, validated the same way as in the
				// edit dialog, and passed to writeNewHuiyuanToDb.
				new AlertDialog.Builder(HuiyuanActivity.this,R.style.customDialog)
					.setTitle("添加会员")
					.setView(ftypeView)
					.setIcon(R.drawable.a_content_new)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int whichButton) {
							int hytype = -1;
							if(hytypelist.size() > 0){
								int position = htspinner.getSelectedItemPosition();
								hytype = hytypelist.get(position).getId();
							}
							
							//会员名称
							final EditText et = (EditText) ftypeView
									.findViewById(R.id.et_huiyuanname);
							
							String name = et.getText().toString();
							name = GlobalVar.clearSpecialSymbols(name);
							//会员卡号
							String cardnumber = ( (EditText) ftypeView
									.findViewById(R.id.et_huiyuancardnumber))
									.getText().toString();
							//会员手机号
							String phone = ( (EditText) ftypeView
								.findViewById(R.id.et_huiyuanphone))
								.getText().toString();
							
							//性别
							Spinner spinner = (Spinner) ftypeView
									.findViewById(R.id.sp_huiyuansex);
							// This spinner is looked up again from the same view, so it is the
							// same widget as spinnersex.
							int sexint = spinner.getSelectedItemPosition();
							
							String birthday = birthdayButton.getText().toString();
							
							if (name.isEmpty()) {
								Toast.makeText(HuiyuanActivity.this, "会员名称不能为空!", Toast.LENGTH_SHORT).show();
								return;
							}
							
							if (cardnumber.isEmpty() && phone.isEmpty()) {
								Toast.makeText(HuiyuanActivity.this, "会员卡号和手机号至少填一个!", Toast.LENGTH_SHORT).show();
								return;
							}
																					
							writeNewHuiyuanToDb(name, cardnumber, phone,
									sexint, birthday, hytype);
						}
					}).setNegativeButton("取消", null).setCancelable(false)
					.show();
				
			    // Returns true to mark the menu event as handled.
			    return true;
	    	}
 
	        case android.R.id.home: {
	        	// Finishes the screen and then falls through to the superclass handler.
	        	finish();
	        	break;
	        }
		} 
		return super.onOptionsItemSelected(menuItem);
	}
	
	//把新增会员数据写入数据库
	private void writeNewHuiyuanToDb(String namestring, String cardnumberstring,String phonestring,
			int sexint,String birthdaystring,int hytype) {
		try {
			// Name, card and phone are URL-encoded so that characters such as "&" or "=" cannot
			// break the form string; birthday and type are sent as they are and info is always
			// empty.
			namestring = URLEncoder.encode(namestring, "utf-8");
			cardnumberstring = URLEncoder.encode(cardnumberstring, "utf-8");
			phonestring = URLEncoder.encode(phonestring, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new InsertHuiyuanTask().execute("code=insert-huiyuan" + "&phone="
				+ GlobalVar.current_phone + "&name=" + namestring 
				+ "&cardnumber=" + cardnumberstring 
				+ "&hyphone=" + phonestring 
				+ "&sex=" + sexint
				+ "&birthday=" + birthdaystring
				+ "&hytypeid=" + hytype
				+ "&info=");
	}
	
	//修改会员数据并写入数据库
	private void updateHuiyuanToDb(int huiyuanid,String namestring, String cardnumberstring,String phonestring,
			int sexint,String birthdaystring,int hytype) {
		try {
			// Same encoding as writeNewHuiyuanToDb; on an encoding exception the values already
			// encoded stay encoded and the rest go out raw.
			namestring = URLEncoder.encode(namestring, "utf-8");
			cardnumberstring = URLEncoder.encode(cardnumberstring, "utf-8");
			phonestring = URLEncoder.encode(phonestring, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new UpdateHuiyuanTask().execute("code=update-huiyuan" 
				+ "&phone="	+ GlobalVar.current_phone 
				+ "&huiyuanid=" + huiyuanid 
				+ "&name=" + namestring
				+ "&cardnumber=" + cardnumberstring 
				+ "&hyphone=" + phonestring 
				+ "&sex=" + sexint
				+ "&birthday=" + birthdaystring
				+ "&hytypeid=" + hytype
				+ "&info=");
	}
	
	//根据id号查找名称
	private String getHuiyuanTypeNameFromId(int hyTypeId){
		// Linear search of hytypelist; returns null when no type has this id.
		for(int i = 0 ; i < hytypelist.size(); i++ ){
			if(hytypelist.get(i).getId() == hyTypeId){
				return hytypelist.get(i).getName();
			}
		}
		return null;
	}
	
	//根据会员类型获取下对应的排列顺序
	private int getHyTypeItemIdByHyTypeId(int hyTypeId){
		// Returns the position within hytypelist rather than the type id, and 0 when the id is
		// absent.
		for(int i = 0 ; i < hytypelist.size(); i++ ){
			if(hytypelist.get(i).getId() == hyTypeId){
				return i;
			}
		}
		return 0;
	}
	
	//根据id查找会员
	private HuiyuanItem getHuiyuanItemById(int id){
		// Returns the member object held in huiyuanlist, so changes made to it show up after the
		// next showDatasInUi.
		for(HuiyuanItem hi : huiyuanlist){
			if(hi.getId() == id){
				return hi;
			}
		}
		return null;
	}
	
	/**
	 * Returns -1 when the id is not in the current, possibly filtered, list.
	 */
	private int getHuiyuanIndexById(int id){
		for(int i = 0 ; i < huiyuanlist.size(); i++ ){
			if(huiyuanlist.get(i).getId() == id){
				return i;
			}
		}
		return -1;
	}
	
	//更新列表上显示的内容
	private void showDatasInUi() {
		// Rebuilds showlist in huiyuanlist order as "name, type[, card][, phone] --->
		// points/balance"; for example, name "A", type "VIP", card "8001", no phone, 120 points
		// and 35.5 gives "A, VIP, 8001 ---> 120/35.5".
		showlist.clear();
		for(int i = 0 ; i < huiyuanlist.size(); i++ ){
			HuiyuanItem hi = huiyuanlist.get(i);
			String showStr = hi.getName();
			showStr += ", " + getHuiyuanTypeNameFromId(hi.getHytypeid());
			if(!hi.getCardnumber().isEmpty()){
				showStr += ", " + hi.getCardnumber();
			}
			if(!hi.getPhone().isEmpty()){
				showStr += ", " + hi.getPhone();
			}
			showStr += " ---> " + String.valueOf(hi.getScores())
					+ "/" + String.valueOf(hi.getMoneys());
			showlist.add(showStr);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Parses one member object as returned under "hy"; each read happens before any setter, so any
	 * parse failure is swallowed and returns a HuiyuanItem with no setter applied.
	 */
	private HuiyuanItem decodeOneHyJson(String hyJsonString){
		HuiyuanItem hitem = new HuiyuanItem();
		
		try {
			JSONTokener jsonParser = new JSONTokener(hyJsonString);
			JSONObject personObject = (JSONObject) jsonParser.nextValue();
			
	        int id = personObject.getInt("id");
	        String name = personObject.getString("name");
	        String cardnumber = personObject.getString("cardnumber");
	        String phone = personObject.getString("phone");
	        int sex = personObject.getInt("sex");
	        String birthday = personObject.getString("birthday");
	        int hytypeid = personObject.getInt("hytypeid");
	        int scores = personObject.getInt("scores");
	        double moneyd = personObject.getDouble("moneys");
	        float moneys = (float)moneyd;
	        String registerdt = personObject.getString("registerdt");
	        
	        hitem.setId(id);
	        hitem.setName(name);
	        hitem.setCardnumber(cardnumber);
	        hitem.setPhone(phone);
	        hitem.setSex(sex);
	        hitem.setBirthday(birthday);
	        hitem.setHytypeid(hytypeid);
	        hitem.setMoneys(moneys);
	        hitem.setScores(scores);
	        hitem.setRegisterdt(registerdt);
	        
		} 
		catch (Exception e) {}
		
		return hitem;
	}
	
	/**
	 * Fetches all types and members off the UI thread into private lists, then swaps them into the
	 * activity lists on the UI thread.
	 */
	private class QueryHuiyuanTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Shown when the reply cannot be parsed or has no usable code; an "error" code replaces it
		 * with the server's text.
		 */
		private String errorString = "network error?";
		private ArrayList<HytypeItem> newHytypes = new ArrayList<HytypeItem>();
		private ArrayList<HuiyuanItem> newHuiyuans = new ArrayList<HuiyuanItem>();

		@Override
		protected void onPostExecute(final Boolean success) {

			// The shared lists are replaced even on failure, so a failed fetch can leave the
			// screen empty or partly filled with whatever was parsed before the error.
			hytypelist.clear();
			hytypelist.addAll(newHytypes);
			huiyuanlist.clear();
			huiyuanlist.addAll(newHuiyuans);
			showDatasInUi();
			
			if(!success){
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
				
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			// A null reply becomes an empty string, which JSONTokener cannot read; the exception
			// is caught and the task reports failure.
			if(response == null){
				response = "";
			}
			
			newHytypes.clear();
			newHuiyuans.clear();
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				// Reply protocol: "code" is "success" with "hytypes" and "huiyuans" arrays, or
				// "error" with "error-string".
				if(retString.compareTo("success") == 0){
					JSONArray hytypesArray = personObject.getJSONArray("hytypes");
			        for (int i = 0; i < hytypesArray.length(); i++) {
			        	JSONObject personObjectH = hytypesArray.getJSONObject(i);
			        	
			        	int id = personObjectH.getInt("id");
			        	String namestring = personObjectH.getString("name");
			        	int rebate = personObjectH.getInt("rebate");
			        	int score = personObjectH.getInt("score");
			        	
			        	HytypeItem hitem = new HytypeItem();
			        	hitem.setId(id);
			        	hitem.setName(namestring);
			        	hitem.setRebate(rebate);
			        	hitem.setScore(score);
			        		        	
			        	newHytypes.add(hitem);
			        }
			        
			        //只保留卡号或手机号包含搜索内容的会员
			        JSONArray hysArray = personObject.getJSONArray("huiyuans");
			        for (int i = 0; i < hysArray.length(); i++) {
			        	JSONObject personObjectH = hysArray.getJSONObject(i);
			        	
			        	int id = personObjectH.getInt("id");
				        String name = personObjectH.getString("name");
				        String cardnumber = personObjectH.getString("cardnumber");
				        String phone = personObjectH.getString("phone");
				        int sex = personObjectH.getInt("sex");
				        String birthday = personObjectH.getString("birthday");
				        int hytypeid = personObjectH.getInt("hytypeid");
				        int scores = personObjectH.getInt("scores");
				        double moneyd = personObjectH.getDouble("moneys");
				        float moneys = (float)moneyd;
				        String registerdt = personObjectH.getString("registerdt");
				        
				        // Keeps only members whose card number or phone contains the search text;
				        // the name is not searched, and searchTextString is read here on the
				        // background thread.
				        if(cardnumber.contains(searchTextString) 
				        	|| phone.contains(searchTextString)){
				        	HuiyuanItem hitem = new HuiyuanItem();
				        	hitem.setId(id);
				        	hitem.setName(name);
				        	hitem.setCardnumber(cardnumber);
				        	hitem.setPhone(phone);
				        	hitem.setSex(sex);
				        	hitem.setBirthday(birthday);
				        	hitem.setHytypeid(hytypeid);
				        	hitem.setMoneys(moneys);
				        	hitem.setScores(scores);
				        	hitem.setRegisterdt(registerdt);
				        		        	
				        	newHuiyuans.add(hitem);
				        }
			        }
			        
			        return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}catch(Exception ex){} 
			
			// Reached on an "error" code, any other code, or any parsing exception.
			return false;
		}
	}
	
	/**
	 * Posts a new member; the server's copy of the record from "hy" is appended to the end of the
	 * list even if it does not match the current search filter.
	 */
	private class InsertHuiyuanTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private String hyjsonString = "";

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
				
				HuiyuanItem hitem = decodeOneHyJson(hyjsonString);
				huiyuanlist.add(hitem);
				
				showDatasInUi();
			} 
			else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					// Only the raw "hy" string is kept here; decoding it happens on the UI thread
					// in onPostExecute.
					hyjsonString = personObject.getString("hy");
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}
			catch (Exception e) {
				// Parsing failures replace the error text with the exception's description, so the
				// toast shows it.
				errorString = e.toString();
			}
			
			return false;
		}
	}
	
	/**
	 * Posts an edit and swaps the server's updated record into the same list position, which keeps
	 * the row order unchanged.
	 */
	private class UpdateHuiyuanTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private String hyjsonString = "";

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				
				HuiyuanItem hitem = decodeOneHyJson(hyjsonString);
			
				// If the edited member is no longer in the current list, the reply is not applied
				// and the list is not redrawn.
				int index = getHuiyuanIndexById(hitem.getId());
				if(index >= 0){
					huiyuanlist.remove(index);
					huiyuanlist.add(index,hitem);
					
					showDatasInUi();
				}
				
			} 
			else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					hyjsonString = personObject.getString("hy");
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			} 
			catch (Exception e) {
				errorString = e.toString();
			}
			
			return false;
		}
	}
	
	/**
	 * Deletes a member by id; the id is stored at construction because the success reply carries
	 * no record.
	 */
	private class DelHuiyuanTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private int delhuiyuanid = -1;
		
		public DelHuiyuanTask(int huiyuanid){
			delhuiyuanid = huiyuanid;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				
				// The local entry is removed only if it is still in the current list.
				HuiyuanItem hitem = getHuiyuanItemById(delhuiyuanid);
				if(hitem != null){
					huiyuanlist.remove(hitem);
					showDatasInUi();
				}
				
			} else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}
			catch (Exception e) {
				errorString = e.toString();
			}
			
			return false;
		}
	}
	
	/**
	 * Clears a member's records on the server and, on success, sets the local balance and points
	 * to 0 without refetching.
	 */
	private class ClearRecordsHuiyuanTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private int clearhuiyuanid = -1;
		
		public ClearRecordsHuiyuanTask(int huiyuanid){
			clearhuiyuanid = huiyuanid;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
				
				HuiyuanItem hitem = getHuiyuanItemById(clearhuiyuanid);
				if(hitem != null){
					hitem.setMoneys(0);
					hitem.setScores(0);
					showDatasInUi();
				}
				
			} 
			else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}
			catch (Exception e) {
				errorString = e.toString();
			}
			
			return false;
		}
	}
	
	/**
	 * Posts a recharge; on success only the balance from the returned record is copied into the
	 * local member, and other fields stay as they were.
	 */
	private class RechargeMoneyTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private String hyjsonString = "";
		
		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
				
				// The member id is read from the reply, not from the request, to find the local
				// entry to update.
				HuiyuanItem hitem = decodeOneHyJson(hyjsonString);
				HuiyuanItem realhItem = getHuiyuanItemById(hitem.getId());
				if(realhItem != null){
					realhItem.setMoneys(hitem.getMoneys());
					showDatasInUi();
				}
				
			} 
			else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					hyjsonString = personObject.getString("hy");
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}
			catch (Exception e) {
				errorString = e.toString();
			}
			
			return false;
		}
	}

	/**
	 * Posts a points adjustment; on success only the point total from the returned record is
	 * copied into the local member.
	 */
	private class IntegralScoreTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private String hyjsonString = "";
		
		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "充减积分成功", Toast.LENGTH_SHORT).show();
				
				HuiyuanItem hitem = decodeOneHyJson(hyjsonString);
				HuiyuanItem realhItem = getHuiyuanItemById(hitem.getId());
				if(realhItem != null){
					realhItem.setScores(hitem.getScores());
					showDatasInUi();
				}
				
			} 
			else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					hyjsonString = personObject.getString("hy");
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}
			catch (Exception e) {
				errorString = e.toString();
			}
			
			return false;
		}
	}
	
	/**
	 * Posts a points redemption; on success only the point total from the returned record is
	 * copied into the local member, and the note is not stored locally.
	 */
	private class DuihuanScoreTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private String hyjsonString = "";
		
		@Override
		protected void onPostExecute(final Boolean success) {

			if (success) {
				Toast.makeText(HuiyuanActivity.this, "兑换积分成功", Toast.LENGTH_SHORT).show();
				
				HuiyuanItem hitem = decodeOneHyJson(hyjsonString);
				HuiyuanItem realhItem = getHuiyuanItemById(hitem.getId());
				if(realhItem != null){
					realhItem.setScores(hitem.getScores());
					showDatasInUi();
				}
				
			} 
			else {
				Toast.makeText(HuiyuanActivity.this, errorString, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			
			String srvUrl = "http://203.0.113.10:8050/tablet-huiyuan-page.aspx";
			String response = WebPostAndroidWorker.doInBackground(srvUrl,arg[0]);
			
			if(response == null){
				response = "";
			}
			
			try {
				JSONTokener jsonParser = new JSONTokener(response);
				JSONObject personObject = (JSONObject) jsonParser.nextValue();
						
				String retString = personObject.getString("code");
				if(retString.compareTo("success") == 0){
					hyjsonString = personObject.getString("hy");
					return true;
				}
				else if(retString.compareTo("error") == 0){
					errorString = personObject.getString("error-string");
				}
				
			}
			catch (Exception e) {
				errorString = e.toString();
			}
			
			return false;
		}
	}
	
	

}
