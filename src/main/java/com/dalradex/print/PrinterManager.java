/*
 * Hosts printer setup as a two-tab screen: one tab picks, connects, tests and forgets a Bluetooth
 * printer, and the other edits a print supplement text that is saved to a server. On creation the
 * activity builds the tabs and, if Bluetooth permission is missing, asks for it and closes if it
 * is refused. The Bluetooth tab stores the chosen device name and address in preferences and
 * drives the shared print queue from GlobalVar.jabberserver. Connecting runs on a worker thread
 * and reports back through a Handler that updates the status views. The supplement tab posts the
 * text in an AsyncTask and copies it into GlobalVar._subjectItem only after the server answers
 * success.
 */
package com.dalradex.print;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.mpcharts.SlideTabFragment;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.PreferenceUtils;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity shell whose own code handles only the permission prompt, the menu and back navigation;
 * the printer work lives in the two nested fragments.
 */
public class PrinterManager extends SwyFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.set);

		setTitle("打印机管理");

		ActionBar myactionbar = getActionBar();

		// Only DISPLAY_HOME_AS_UP is in the mask, so the XOR flips that one bit and leaves every
		// other display option unchanged.
		myactionbar.setDisplayOptions(myactionbar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);

		initFragments();

		if (!DevicePermissionUtil.checkHadBluetoothPermission(this)){
			// The dialog cannot be cancelled or dismissed by an outside touch, so the user must
			// either grant or leave the screen.
			AlertDialog.Builder dialog= new AlertDialog.Builder(this).setTitle("蓝牙使用授权")
					.setMessage(getResources().getString(R.string.askbluetoothpermission)).setCancelable(false).
					setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,int arg1) {
									// Request code 125 must match the check in
									// onRequestPermissionsResult, which decides whether the
									// activity stays open.
									ActivityCompat.requestPermissions(PrinterManager.this,new String[]{Manifest.permission.BLUETOOTH_CONNECT},125);
								}
							}).
					setNegativeButton(R.string.unagree, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,int arg1) {
									finish();
								}
							});
			AlertDialog beforeDialog =  dialog.create();
			beforeDialog.setCanceledOnTouchOutside(false);
			beforeDialog.show();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A refusal for request 125 closes the activity, and so does a result for any other
		// request code, so the screen is not left open after the prompt fails.
		if(125==requestCode){
			int permissionResult = grantResults.length > 0 ? grantResults[0] : -1;
			if (permissionResult!=0){
				Toast.makeText(this,"未授权?",Toast.LENGTH_LONG).show();
				finish();
			}
		}else{
			finish();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/*
	 * 功能：初始化Fragments
	 */
    private void initFragments() 
    {
		// Titles and fragments are paired by index, so the order of the adds fixes the tab order,
		// with the Bluetooth tab first.
		List<String> titles=new ArrayList<String>();
		titles.add("蓝牙打印机");
		titles.add("打印相关设置");
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new Fragment_BluePrinter());
		fragments.add(new Fragment_Printinfo());

		((SlideTabFragment)getSupportFragmentManager().findFragmentById(R.id.fragslidertab)).build(fragments,titles);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The keyboard is hidden before any menu action, so it does not linger when finish closes
		// the screen.
		hideKeyboard();

		int itemId = item.getItemId();
		switch (itemId)
		{
			// The toolbar up arrow and the back menu item both just finish the activity.
			case android.R.id.home:
			case R.id.mback_item:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{

		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	/*
	 * 功能：隐藏键盘
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm  = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	
		// Each check guards the next call, so hideSoftInputFromWindow is only reached with a
		// focused view that has a window token.
		if (imm.isActive() && getCurrentFocus()!= null && getCurrentFocus().getWindowToken()!= null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Tab that edits the supplement text and saves it to the server.
	 */
	public static class Fragment_Printinfo extends Fragment{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_printinfo,container,false);

			final EditText etprintinfo = (EditText)view.findViewById(R.id.et_printinfo_content);
			// The field is prefilled from the cached subject item, so it shows the last text that
			// was saved successfully.
			etprintinfo.setText(GlobalVar._subjectItem.supplement);

			Button bt_printinfo_save=(Button)view.findViewById(R.id.bt_printinfo_save);
			bt_printinfo_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String adjustStirng = GlobalVar.clearSpecialSymbols(etprintinfo.getText().toString().trim());
					// A new task is created on every click because an AsyncTask instance can be
					// executed only once.
					new SaveSupplementToServerTask(adjustStirng).execute();
				}
			});

			return view;
		}

		private class SaveSupplementToServerTask extends AsyncTask<String, Void, String> {

			/**
			 * Keeps the text that was sent, so onPostExecute caches exactly what the server
			 * accepted.
			 */
			private String supplement="";
			public SaveSupplementToServerTask(String toServer) {
				supplement = toServer;
			}

			@Override
			protected void onPreExecute() {
				
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在保存数据...");
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				String urlserver = "203.0.113.10:8050";
				
				StringBuilder url = new StringBuilder();
				// Builds the endpoint URL; the request body below is form-style key=value pairs
				// joined with &.
				url.append("http://").append(urlserver).append("/tablet-dynamic-page.aspx");
				
				StringBuilder PostMessage = new StringBuilder();

				// The body carries the action code, the current phone and the supplement passed
				// through GlobalVar.encodeUtf8.
				PostMessage.append("code=").append("put-print-something");
				PostMessage.append("&").append("phone=").append(GlobalVar.current_phone);
				PostMessage.append("&").append("supplement=").append(GlobalVar.encodeUtf8(supplement));
				
				String encodeUrl=url.toString();
				String encodePost = PostMessage.toString();

				// A blocking network call, which is acceptable here because doInBackground runs
				// off the UI thread.
				String result=WebPostAndroidWorker.doInBackground(encodeUrl,encodePost);
	
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) 
			{
				ProgressDialogUtil.dismiss();
				
		          // Only an exact "success" reply counts; on any other reply the local cache keeps
		          // the old text and just a toast is shown.
		          if (result.compareTo("success")==0 )
		          {
		        	  
					GlobalVar._subjectItem.supplement = supplement;
					  
					new AlertDialog.Builder(getActivity()).setMessage("保存成功!")
							.setPositiveButton(R.string.okay,null).create()
							.show();
					  
		          }
		          else
		          {
		        	  
		        	  Toast.makeText( getActivity(), "数据保存失败?",Toast.LENGTH_SHORT).show(); 
		        	  
		          }
			}
		}
	}

	/**
	 * Tab that selects, connects, tests and clears the Bluetooth printer and can trigger the cash
	 * drawer.
	 */
	public static class Fragment_BluePrinter extends Fragment{
		/**
		 * Fragments need a public no-argument constructor so the framework can recreate them.
		 */
		public Fragment_BluePrinter() {
		}

		/**
		 * REQUEST_ENABLE_BT_SCAN and REQUEST_CONNECT_DEVICE are the two request codes that
		 * onActivityResult routes on.
		 */
		public static final int REQUEST_ENABLE_BT_CONNECT = 1;
        public static final int REQUEST_ENABLE_BT_SCAN = 0;
        public static final int REQUEST_CONNECT_DEVICE = 2;
		
		private TextView tv_printernameView=null;
		private TextView tv_printerlinkView=null;
		
		private Button bt_addprinter=null;
		private Button bt_connectprinter=null;
		private Button bt_delprinter=null;
		private Button bt_checkprint=null;
		private Button opencashbutton=null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.localprinter,container,false);

			tv_printernameView=(TextView)view.findViewById(R.id.tv_printername);	
			bt_addprinter =(Button)view.findViewById(R.id.bt_addprinter);
			bt_delprinter =(Button)view.findViewById(R.id.bt_clearprinter);

			bt_addprinter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getBluetoothDevice();
				}
			});

			bt_delprinter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clearPrinter();
				}
			});



			PreferenceUtils mypref = new PreferenceUtils(getActivity());			   	    
		    String myname = mypref.readBlutToothName();
		    String myadd = mypref.readBlutToothAddress(); 

		    // A printer counts as added only when both the saved name and the saved address are
		    // non-null.
		    if( (myname==null)||(myadd==null) )
		    {
		    	tv_printernameView.setText("还没有添加蓝牙打印机");
		    }
		    else
		    {
		    	tv_printernameView.setTextColor(Color.WHITE);
		    	tv_printernameView.setText("打印机名称："+myname+"\n"+"打印机地址："+myadd);
		    }
	            
		    tv_printerlinkView=(TextView)view.findViewById(R.id.tv_printerstatus);
		    bt_connectprinter =(Button)view.findViewById(R.id.bt_connectprinter);
		    bt_checkprint =(Button)view.findViewById(R.id.bt_printcheck);
		    opencashbutton=(Button)view.findViewById(R.id.bt_opencashbox);
		    
		    // The queue is fetched once and captured by the click listeners below, so they check
		    // the link state at click time rather than at view creation.
		    final LocalPrintQunueBt mylocalqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
		    
		    if(mylocalqunuebt.isLinkedPerinter())
		    {
		    	tv_printerlinkView.setTextColor(Color.WHITE);
		    	tv_printerlinkView.setText("打印机已经连接!");
		    	bt_connectprinter.setText("断开打印机");
		    }
		    else
		    {
		    	tv_printerlinkView.setTextColor(Color.RED);
				tv_printerlinkView.setText("打印机未连接?");
				bt_connectprinter.setText("连接打印机");
		    }
		    
		    bt_connectprinter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					connectOrDisconnectBtPrinter();

				}
			});
		    
		    bt_checkprint.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		
		    		if(mylocalqunuebt.isLinkedPerinter())
		    		{
		    			StringBuffer printang=new StringBuffer();
		    			printang.append("测试打印页").append("\n");
		    			printang.append("如果你能看到这样的打印，表示蓝牙打印机工作正常").append("\n");
		    			
		    			// Test text is wrapped in a print job and queued; the toast only confirms
		    			// that it was queued, not that it printed.
		    			PrintFuncSilence throw_object = new PrintFuncSilence(printang.toString());  

		    			LocalPrintQunueBt localqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
		    			
		    			if(localqunuebt!=null)
		    			{
		    				localqunuebt.addToQunue(throw_object);
		    				Toast.makeText(getActivity(), "测试打印已经提交", Toast.LENGTH_SHORT).show();
		    			}
		    		}
		    		else
		    		{
		    			Toast.makeText(getActivity(), "请先连接打印机", Toast.LENGTH_SHORT).show();
		    		}	
		    	}
		    });
		    
		    opencashbutton.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		
		    		if(mylocalqunuebt.isLinkedPerinter())
		    		{
		    			PreferenceUtils mypref = new PreferenceUtils(getActivity());			   	    
		    		    String myadd = mypref.readBlutToothAddress(); 

		    		    // Opening the cash drawer also requires a saved printer address, in
		    		    // addition to a live link.
		    		    if(myadd!=null)
		    		    {
		    		    	PrintFuncOpenCb throw_object = new PrintFuncOpenCb();   
							
							LocalPrintQunueBt localqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
							
							if(localqunuebt!=null)
							{
			        				localqunuebt.addToQunue(throw_object);
			        				Toast.makeText(getActivity(), "已打开钱箱", Toast.LENGTH_SHORT).show();
							}
		    		    }
		    		    else
		    		    {
		    		    	messageBox("请先选择蓝牙打印机");
		    		    }

		    		}
		    		else
		    		{
		    			Toast.makeText(getActivity(), "请先连接打印机", Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    });
			
			return view;
		}

		/**
		 * Toggles between disconnect and connect based on the queue's current link state.
		 */
		private void connectOrDisconnectBtPrinter() {
			final LocalPrintQunueBt mylocalqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
			if(mylocalqunuebt.isLinkedPerinter())
			{
				// Disconnecting happens synchronously on the UI thread and resets the status views
				// immediately.
				mylocalqunuebt.destroyPrintFunction(false);
				tv_printerlinkView.setTextColor(Color.RED);
                tv_printerlinkView.setText("打印机未连接?");
                bt_connectprinter.setText("连接打印机");
			}
			else
			{
				PreferenceUtils mypref = new PreferenceUtils(getActivity());
			    String address = mypref.readBlutToothAddress();

			    if(address!=null)
			    {
			    	 // The button is disabled so a second connect cannot start while the worker
			    	 // thread runs; the handler re-enables it for both outcomes.
			    	 bt_connectprinter.setEnabled(false);
					 tv_printerlinkView.setText("正在连接打印机...");

					 new Thread(new Runnable(){
							
							@Override
							public void run() {
								
								// The connection check blocks, so it runs on a plain thread, and
								// the result travels as arg1, with 1 for linked and 0 for failed.
								boolean successlink = mylocalqunuebt.checkOpenBluetoothDevice();

								Message msg = new Message();
								// This what value must equal the one tested in handleMessage, or
								// the result is ignored and the button stays disabled.
								msg.what = 70012;
								msg.arg1 = successlink?1:0;

								mHandler.sendMessage(msg);
								
							}
							
						}).start();
			    }
			    else
			    {
			    	messageBox("请先选择蓝牙打印机");
			    }
			}
		}

		/**
		 * Bound to the looper of the thread that builds the fragment, so view updates from the
		 * worker's result run on that thread.
		 */
		private Handler mHandler = new Handler(Looper.myLooper()) {

			@Override
			public void handleMessage(Message msg) {

				if(msg.what==70012)
				{
					if(msg.arg1==1)
					{
						tv_printerlinkView.setTextColor(Color.WHITE);
                        tv_printerlinkView.setText("打印机连接成功!");
                        bt_connectprinter.setText("断开打印机");
					}
					else
					{
						tv_printerlinkView.setTextColor(Color.RED);
                        tv_printerlinkView.setText("打印机连接失败?");
                        bt_connectprinter.setText("连接打印机");
                        if (getActivity() != null) {
                            messageBox("请打开蓝牙打印机?");
                        }
					}
					
					bt_connectprinter.setEnabled(true);
				}
			}

		};
	
	/*
	 * 打开蓝牙并选择蓝牙打印机
	 */	
	public void getBluetoothDevice() {
		// Without Bluetooth permission the method silently does nothing.
		if (DevicePermissionUtil.checkHadBluetoothPermission(getActivity())){
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				messageBox("Bluetooth is not supported by the device");
			} else {
				if (!btAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// If Bluetooth is off, the user is asked to enable it first; a RESULT_OK
					// answer then opens the device picker from onActivityResult.
					startActivityForResult(enableIntent, REQUEST_ENABLE_BT_SCAN);
				} else {
					Intent pickbtIntent = new Intent(getActivity(), BluetoothDeviceList.class);
					startActivityForResult(pickbtIntent, REQUEST_CONNECT_DEVICE);
				}
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Two-step flow: the enable request chains into the picker, and the picker result is
		// stored as the current printer.
		if (requestCode == REQUEST_ENABLE_BT_SCAN)
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				Intent pickbtIntent = new Intent(getActivity(), BluetoothDeviceList.class);
				startActivityForResult(pickbtIntent, REQUEST_CONNECT_DEVICE);
			} 
			else 
			{
				Toast.makeText(getActivity(), R.string.bluetooth_is_not_enabled,Toast.LENGTH_SHORT).show();
			}
		}
		else if (requestCode == REQUEST_CONNECT_DEVICE) 
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				// BluetoothDeviceList is expected to return the device under the extras btname and
				// btaddress.
				String blname = data.getExtras().getString("btname");
				String bladdress = data.getExtras().getString("btaddress");
				PreferenceUtils mypref = new PreferenceUtils(getActivity());
				// Name and address are saved together, matching the rule in onCreateView that both
				// must be present.
				mypref.saveBlutToothName(blname);
				mypref.saveBlutToothAddress(bladdress);

				tv_printernameView.setTextColor(Color.WHITE);
		    	tv_printernameView.setText("打印机名称："+blname+"\n"+"打印机地址："+bladdress);
			}
		
		}

	}
	
	private void messageBox(String info) {
		Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
	}

	private void clearPrinter()
	{
		PreferenceUtils mypref = new PreferenceUtils(getActivity());
		// Writing null for both clears the saved printer, so the views show it as not added.
		mypref.saveBlutToothName(null);
		mypref.saveBlutToothAddress(null);
		
		tv_printernameView.setTextColor(Color.RED);
	    tv_printernameView.setText("还没有添加蓝牙打印机");
	    
	    // Forgetting the printer also tears down any live connection and resets the connect button
	    // to its connect state.
	    LocalPrintQunueBt localqunuebt = GlobalVar.jabberserver.getLocalQunueBT();
	    localqunuebt.destroyPrintFunction(false);
	    
	    tv_printerlinkView.setTextColor(Color.RED);
	    tv_printerlinkView.setText("打印机未连接?");
	    bt_connectprinter.setText("连接打印机");
	}
		
		
	}
}
