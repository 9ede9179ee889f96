/*
 * Manages the single Bluetooth printer the app prints to: choosing it, storing its name and
 * address through PreferenceUtils, connecting or disconnecting it, and sending a test page or
 * cash-drawer opening to the shared print queue from GlobalVar.jabberserver. Choosing a device
 * runs getBluetoothDevice, optionally the system enable-Bluetooth prompt, then
 * BluetoothDeviceList, with onActivityResult chaining the steps by request code and saving the
 * pick. Connecting runs on a worker thread and reports back through mHandler, which updates the
 * status text and button. Without Bluetooth permission a modal dialog requests it and leaves the
 * screen if refused.
 */
package com.dalradex.print;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.PreferenceUtils;

public class BluePrinterActivity extends SwyActivity {
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on
	 * REQUEST_ENABLE_BT_SCAN and REQUEST_CONNECT_DEVICE.
	 */
	public static final int REQUEST_ENABLE_BT_SCAN = 0; //请求开启蓝牙
	public static final int REQUEST_ENABLE_BT_CONNECT = 1;
	public static final int REQUEST_CONNECT_DEVICE = 2;

	private TextView tv_printernameView=null;
	private TextView tv_printerlinkView=null;
	private Button bt_addprinter=null;
	private Button bt_connectprinter=null;
	private Button bt_delprinter=null;
	private Button bt_checkprint=null;
	private Button opencashbutton=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localprinter);
		setTitle("蓝牙打印机");
		//显示返回上一级界面的图标按钮
		ActionBar actionBar = getActionBar(); 
		// The mask limits the change to the home-as-up bit, and the XOR flips that bit from its
		// current state, so the up arrow appears when it starts off; a tap on it is handled in
		// onOptionsItemSelected.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()^ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		
		tv_printernameView=(TextView)findViewById(R.id.tv_printername);
		bt_addprinter=(Button)findViewById(R.id.bt_addprinter);
		bt_delprinter=(Button)findViewById(R.id.bt_clearprinter);
		bt_addprinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBluetoothDevice();
			}
		});
		bt_delprinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPrinter();
			}
		});
		PreferenceUtils utils=new PreferenceUtils(this);
		String bluetoothName=utils.readBlutToothName();
		String bluetoothAddress=utils.readBlutToothAddress();
		// A printer counts as configured only when both a stored name and a stored address are
		// present.
		if(bluetoothName !=null && bluetoothAddress !=null){
			tv_printernameView.setTextColor(Color.WHITE);
			String mytext="打印机名称："+bluetoothName+"\n"+
						  "打印机地址："+bluetoothAddress;
			
			tv_printernameView.setText(mytext);
		}else{
			tv_printernameView.setText("还没有添加蓝牙打印机");
		}
		
		tv_printerlinkView=(TextView)findViewById(R.id.tv_printerstatus);

		bt_connectprinter=(Button)findViewById(R.id.bt_connectprinter);
		bt_checkprint=(Button)findViewById(R.id.bt_printcheck);
		opencashbutton=(Button)findViewById(R.id.bt_opencashbox);

		
		// The listeners below capture this queue and ask isLinkedPerinter at click time, so their
		// behaviour follows the live connection state rather than the state when the screen
		// opened.
		final LocalPrintQunueBt localPrintQunueBt=GlobalVar.jabberserver.getLocalQunueBT();
		
		if(localPrintQunueBt.isLinkedPerinter()){  //是否已经连接
			tv_printerlinkView.setTextColor(Color.WHITE);
			tv_printerlinkView.setText("打印机已经连接!");
			bt_connectprinter.setText("断开打印机");
		}else{
			tv_printerlinkView.setTextColor(Color.RED);
			tv_printerlinkView.setText("打印机未连接?");
			bt_connectprinter.setText("连接打印机");
		}
		
		bt_connectprinter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectOrDisconnectBtPrinter();
			}
		});
		bt_checkprint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a linked printer gets the test page; the text is wrapped in a
				// PrintFuncSilence job and queued, and the toast confirms submission, not
				// printing.
				if(localPrintQunueBt.isLinkedPerinter()){  					//是否已经连接
					StringBuffer tmpsb=new StringBuffer();
					tmpsb.append("测试打印页"+"\n");
					tmpsb.append("如果你能看到这样的打印，表示蓝牙打印机工作正常"+"\n");
					PrintFuncSilence  printfunc=new PrintFuncSilence(tmpsb.toString());
					LocalPrintQunueBt localQunueBT=GlobalVar.jabberserver.getLocalQunueBT();
					if(localQunueBT!=null){
						localQunueBT.addToQunue(printfunc); //加入对打印队列
						Toast.makeText(BluePrinterActivity.this, "测试打印已经提交", Toast.LENGTH_SHORT).show();  
					}
				}else{
					Toast.makeText(BluePrinterActivity.this, "请先连接打印机", Toast.LENGTH_SHORT).show();
				}
			}
		});
		opencashbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening the drawer needs both a live link and a stored address; the
				// PrintFuncOpenCb job is queued like a print, and the toast appears once it is
				// queued.
				if(localPrintQunueBt.isLinkedPerinter()){  					//是否已经连接
					PreferenceUtils utils=new PreferenceUtils(BluePrinterActivity.this);
					String localBlueToothAddress=utils.readBlutToothAddress();
					if(localBlueToothAddress!=null){  	
						PrintFuncOpenCb openBoxFunc=new PrintFuncOpenCb();
						LocalPrintQunueBt localQunueBT=GlobalVar.jabberserver.getLocalQunueBT();
						if(localQunueBT!=null){
							localQunueBT.addToQunue(openBoxFunc); //加入对打印队列
							Toast.makeText(BluePrinterActivity.this, "已打开钱箱", Toast.LENGTH_SHORT).show();  
						}
					}else{
						messageBox("请先选择蓝牙打印机");
					}
				}else{
					Toast.makeText(BluePrinterActivity.this, "请先连接打印机", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The dialog cannot be dismissed by back or outside touch, so the user must either grant,
		// which requests BLUETOOTH_CONNECT under code 125, or refuse, which closes the screen.
		if(!DevicePermissionUtil.checkHadBluetoothPermission(this)){
			AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("蓝牙使用授权")
					.setMessage(this.getResources().getString(R.string.askbluetoothpermission))
					.setCancelable(false)
					//好，我同意
					.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ActivityCompat.requestPermissions(BluePrinterActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT},125);
						}
					})
					//不，我不同意
					.setNegativeButton(R.string.unagree, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							BluePrinterActivity.this.finish();
						}
					})
					.create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// A denied or empty result for code 125, for instance when the request is interrupted,
		// closes the screen; any other request code also closes it.
		if(125==requestCode){
			if(grantResults.length==0 || grantResults[0]!= PackageManager.PERMISSION_GRANTED){
				Toast.makeText(BluePrinterActivity.this, "未授权?",Toast.LENGTH_LONG).show();
				finish();
			}
		}else{
			finish();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Toggles the link: disconnecting is immediate, while connecting needs a stored address and
	 * runs checkOpenBluetoothDevice off the main thread, disabling the button until mHandler
	 * reports so a second attempt cannot start meanwhile.
	 */
	private void connectOrDisconnectBtPrinter(){
		 
		final LocalPrintQunueBt localPrintQunueBt=GlobalVar.jabberserver.getLocalQunueBT();
		if(localPrintQunueBt.isLinkedPerinter()){
			localPrintQunueBt.destroyPrintFunction(false);
			tv_printerlinkView.setTextColor(Color.RED);
			tv_printerlinkView.setText("打印机未连接?");
			bt_connectprinter.setText("连接打印机");
		}else{
			PreferenceUtils utils=new PreferenceUtils(BluePrinterActivity.this);
			String localBlutTooth=utils.readBlutToothAddress();
			if(localBlutTooth!=null){
				bt_connectprinter.setEnabled(false);
				tv_printerlinkView.setText("正在连接打印机...");
				new Thread(new Runnable(){
					public void run() {
						boolean is_ok=localPrintQunueBt.checkOpenBluetoothDevice();
						Message m = new Message();
						m.what = 70012;
						// arg1 carries the outcome, 1 for connected and 0 for failure, and 70012
						// is the only message code mHandler acts on.
						m.arg1=(is_ok==true)?1:0;
						mHandler.sendMessage(m);
					}
				}).start();    
		    }else{
		    	messageBox("请先选择蓝牙打印机");
		    }
		}				
	}
	
	/**
	 * Created without a Looper while the activity is constructed, so it runs on the main thread
	 * and can update views that the worker thread must not touch; messages other than 70012 are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
	        public void handleMessage(Message m) {
	        	if(m.what==70012){
              	   if(m.arg1==1){
              		 tv_printerlinkView.setTextColor(Color.WHITE);
              		 tv_printerlinkView.setText("打印机连接成功!");
                 	 bt_connectprinter.setText("断开打印机");
	       			}else{ 
	        		  	tv_printerlinkView.setTextColor(Color.RED);
	        		  	tv_printerlinkView.setText("打印机连接失败?");
	       			  	bt_connectprinter.setText("连接打印机");
	       			  	messageBox("请打开蓝牙打印机?");
	       			 }
               	   // Re-enabled on both outcomes so the user can retry or disconnect.
               	   bt_connectprinter.setEnabled(true);
	        	}
	        }
	    };

		/**
		 * Does nothing without Bluetooth permission. A missing adapter shows a toast; a disabled
		 * adapter triggers the system enable prompt, whose result in onActivityResult continues to
		 * the device list; an enabled one opens BluetoothDeviceList directly.
		 */
		public void getBluetoothDevice(){
			if (DevicePermissionUtil.checkHadBluetoothPermission(this)) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					messageBox("Bluetooth is not supported by the device");
				} else {
					if (!mBluetoothAdapter.isEnabled()) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, REQUEST_ENABLE_BT_SCAN);
					} else {
						Intent intentOpenBluetoothSettings = new Intent();
						intentOpenBluetoothSettings.setClass(this, BluetoothDeviceList.class);
						startActivityForResult(intentOpenBluetoothSettings, REQUEST_CONNECT_DEVICE);
					}
				}
			}
		}

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    	super.onActivityResult(requestCode, resultCode, data);
	    	if(requestCode==REQUEST_ENABLE_BT_SCAN){ //开启蓝牙请求的结果
	    		if(resultCode == Activity.RESULT_OK){
	    			Intent intentOpenBluetoothSettings = new Intent();
	    			intentOpenBluetoothSettings.setClass(this, BluetoothDeviceList.class);
	    			startActivityForResult(intentOpenBluetoothSettings, REQUEST_CONNECT_DEVICE);
	    		} else{
	    		    Toast.makeText(this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show();
	    		}
	    	} else if(requestCode==REQUEST_CONNECT_DEVICE){  //默认的打印机
	    		// BluetoothDeviceList returns -1, which equals Activity.RESULT_OK, with the btname
	    		// and btaddress extras read here; a cancelled list leaves the stored printer
	    		// unchanged.
	    		if(resultCode == Activity.RESULT_OK){
	    			String bluetoothName =data.getExtras().getString("btname");
	    			String bluetoothAddress=data.getExtras().getString("btaddress");
	    			PreferenceUtils utils=new PreferenceUtils(this);
	    			utils.saveBlutToothName(bluetoothName);
	        		utils.saveBlutToothAddress(bluetoothAddress);
		        	tv_printernameView.setTextColor(Color.WHITE);
		        	String mytext="打印机名称："+bluetoothName+"\n"+
						          "打印机地址："+bluetoothAddress;
		        	tv_printernameView.setText(mytext);
				}
	    	}
	    }
	    
		private void messageBox(String msg){  
			 Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * 清除本地配置的设备
		 */
		private void clearPrinter(){
			// Both stored values are overwritten with null and the current connection is closed
			// through destroyPrintFunction, with the status views reset to match.
			PreferenceUtils utils=new PreferenceUtils(this);
			utils.saveBlutToothName(null);
    		utils.saveBlutToothAddress(null);
        	tv_printernameView.setTextColor(Color.RED);
        	tv_printernameView.setText("还没有添加蓝牙打印机"); 
        	
        	//关掉目前的连接
			LocalPrintQunueBt localPrintQunueBt=GlobalVar.jabberserver.getLocalQunueBT();
    		localPrintQunueBt.destroyPrintFunction(false);
    		tv_printerlinkView.setTextColor(Color.RED);
			tv_printerlinkView.setText("打印机未连接?");
			bt_connectprinter.setText("连接打印机");
		}
	 
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item){
	    	int id = item.getItemId();
	        // The up arrow enabled in onCreate closes the screen.
	        if (id == android.R.id.home) {
	            finish();
	        }
	        return super.onOptionsItemSelected(item);
	    }
}
