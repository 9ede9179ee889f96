/*
 * Shows a dialog-style screen that tries to connect to the saved Bluetooth printer and reports the
 * result. On create and on each refresh it disables both buttons and calls
 * checkOpenBluetoothDevice on the shared print queue from a new thread. The result goes to the
 * handler as code 10027 for success or 10028 for failure. Success closes the screen, and failure
 * re-enables the buttons so the user can retry or cancel. While this screen exists, the queue
 * thread holds back its reconnect broadcast.
 */
package com.dalradex.print;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;

/**
 * 检测蓝牙打印机状态类
 **/
@SuppressWarnings("all")  
public class LocalPrinterConnect extends SwyActivity {
	
	private Button bt_closeButton = null;
	private Button bt_refreshButton = null;
	private TextView tv_bluetoothView=null;
	
	/**
	 * The Handler is built on the main thread without a Looper argument, so handleMessage runs on
	 * the UI thread and may touch the views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10027:
				// A successful connection closes the screen, which also lets the queue thread
				// broadcast reconnect requests again.
				Toast.makeText(LocalPrinterConnect.this, "",Toast.LENGTH_SHORT).show();
				finish();//关闭通信模式
				break;

			case 10028:
				//激活按钮
				tv_bluetoothView.setTextColor(Color.RED);
				tv_bluetoothView.setText("");
				// On failure both buttons come back, so the user can retry with refresh or leave
				// with cancel.
				bt_refreshButton.setEnabled(true);
				bt_closeButton.setEnabled(true);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		setContentView(R.layout.localprinterconnect);
		
		setFinishOnTouchOutside(false);//点击外边不能关闭对话框
		
		setTitle("");
		
		tv_bluetoothView = (TextView) findViewById(R.id.tv_bluetoothprinterstate);//蓝牙打印共状态
		
		//取消按钮
		bt_closeButton = (Button)findViewById(R.id.bt_kpstate_cancel);
		bt_closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//刷新按钮
		bt_refreshButton = (Button)findViewById(R.id.bt_kpstate_refresh);
		bt_refreshButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				getBluetoothPrinterState();
			}
		});
		
		// The first connection attempt starts as soon as the screen is built, without waiting for
		// a tap.
		getBluetoothPrinterState();
	}

	private void getBluetoothPrinterState()
	{
		tv_bluetoothView.setTextColor(Color.WHITE);
		tv_bluetoothView.setText("");
		// Both buttons stay disabled while an attempt runs, so a second blocking connect cannot
		// start and the screen cannot be closed mid-attempt.
		bt_refreshButton.setEnabled(false);
		bt_closeButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocks on the Bluetooth connect, which is why it runs on its own thread
				// rather than the UI thread.
				boolean breuslt = GlobalVar.jabberserver.getLocalQunueBT().checkOpenBluetoothDevice();
				// The codes 10027 and 10028 are used only between this worker and mHandler.
				int result = breuslt?10027:10028;
				
				Message message = new Message();
				message.what = result;
				mHandler.sendMessage(message);
			}
		}).start();
	}
	//屏蔽 快捷键
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean bconsum = false;
    	// Home, settings and back are consumed, so the screen closes only through cancel or a
    	// successful connection.
    	bconsum |= keyCode == KeyEvent.KEYCODE_HOME;
    	bconsum |= keyCode == KeyEvent.KEYCODE_SETTINGS;
    	bconsum |= keyCode == KeyEvent.KEYCODE_BACK;
        if (bconsum) {
            return true;
        }   
        return super.onKeyDown(keyCode, event);
    }	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
