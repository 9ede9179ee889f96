/*
 * Runs as a background thread that owns one Bluetooth RFCOMM connection to a printer and drains a
 * shared queue of print jobs over it. Callers queue PrintFunction jobs with addToQunue, and run()
 * loops forever, sending the head job while the output stream is open and removing it only after
 * it reports success. A failed job closes the connection through destroyPrintFunction(true) and
 * stays at the head, so it is sent again once a new connection exists. checkOpenBluetoothDevice
 * opens that connection from the caller's thread. A non-null printOutputStream is the one
 * "connected" flag that the loop and the other methods share.
 */
package com.dalradex.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.PreferenceUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本地打印队列类
 **/
@SuppressWarnings("all") 
public class LocalPrintQunueBt extends Thread{
	
	private static final String TAG = "LocalPrintQunueBt";
	
	private Context mainContext = null;
	
	/**
	 * Jobs run first in, first out: the loop always takes index 0, and new jobs go to the end.
	 */
	private List<PrintFunction> printList = Collections.synchronizedList(new ArrayList<PrintFunction>());
	
	private BluetoothSocket mBluetoothSocket_xy = null;
	private OutputStream printOutputStream = null;
	
	private BluetoothAdapter mBluetoothAdapter = null;//本地蓝牙适配器
	
	/**
	 * Armed on each enqueue and by destroyPrintFunction(true), and cleared just before the
	 * broadcast is sent, so each arming yields at most one reconnect broadcast.
	 */
	private boolean emit=false;//是否进行向外发射连接connect-请重试事件
	
	public LocalPrintQunueBt(Context context){
		this.mainContext = context;
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取默认的蓝牙适配器
	}
	
	/**将打印任务添加到打印队列**/
	public void addToQunue(PrintFunction pfunction){
		synchronized (this.printList) {
			this.printList.add(pfunction);
			// Arming here means a job queued while no printer is connected triggers a reconnect
			// broadcast from the loop.
			emit = true;
		}
	}
	
	/**将打印任务从打印队列中移除**/
	private void delFromQunue(PrintFunction pfunction){
		synchronized (this.printList) {
			// List.remove drops the first element equal to the job, which is the head the loop
			// just printed.
			this.printList.remove(pfunction);
		}
	}

	/**队列打印功能**/
	public void run()
	{
		// The loop has no exit; an interrupt is only printed and the loop keeps going.
		while (true) 
		{
			//while判断当前连接是否断开
			if (printOutputStream != null) {
				//开始打印发票
				if (printList.size()>0) {
					// The head is read but not removed, so a failed job is kept for the next
					// connection.
					PrintFunction pfunction = (PrintFunction) printList.get(0);
					boolean bprintsuccess = pfunction.strartPrintContents_XY(printOutputStream);
					if (bprintsuccess) {
						//将打印过的东西删除当前队列
						delFromQunue(pfunction);
					}else {
						//向外发出链接失败通知		
						destroyPrintFunction(true);
						continue;
					}
				}
				try {
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else {
				//没有链接上则等待打印机链接
				
				if (!ActivityCollector.isActivityExist(LocalPrinterConnect.class)&&emit) {
					//向外发出链接失败通知		
					closeEmit();
					emitTryAginSigal();
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	public boolean isLinkedPerinter(){
		if (printOutputStream!=null) {
			return true;//链接上
		}else {
			return false;//未链接
		}
	}
	
	/******************************开启打印链接******************************/
	/**
	 * 检查本地蓝牙设备并启动连接进程
	 */
	public boolean checkOpenBluetoothDevice(){
		boolean bopenok = false;
		
		if (DevicePermissionUtil.checkHadBluetoothPermission(GlobalVar.applicationContext)) {
			// If the adapter was off, this call only asks to turn it on and does not connect, so
			// it returns false and the caller must try again.
			if (!mBluetoothAdapter.isEnabled())
			{
				if (mBluetoothAdapter.enable()) {
					Log.d(TAG, "Enable BluetoothAdapter");
				}
			}else {
				connectToDevice_XY();
			}
		}
		// Returns true only when a stream exists after this call.
		bopenok = (printOutputStream!=null)?true:false;
		
		return bopenok;
	}
	
	/**
	 *destroy the print socket 
	 */
	public void destroyPrintFunction(boolean emitTryAgain){
	    try 
	    {
	    	// emit is set before any closing, so it takes the given value even if a close throws.
	    	this.emit = emitTryAgain;
		    if (printOutputStream != null) 
		    {
		    	// The stream is closed before the socket, and any exception from either is
		    	// swallowed.
		    	printOutputStream.close();
		    	printOutputStream = null;
		    }
		    if (mBluetoothSocket_xy != null) 
		    {
		    	mBluetoothSocket_xy.close();
		    	mBluetoothSocket_xy = null;
			}
	    }catch (Exception e) {
	    	
	    } 
	}
	
	// 向外发送重试连接打印机的全局广播
	public void emitTryAginSigal() {
		Intent i = new Intent();
		i.setAction("com.dalradex.broadcast.msg.tryconnectprinter");
		GlobalVar.applicationContext.sendBroadcast(i);		
	}
	public boolean getEmit() {
		return emit;
	}
	public void closeEmit() {
		this.emit = false;
	}

	/**
	 * 连接已保存地址的蓝牙打印机
	 */
	void connectToDevice_XY()
	{
		// A null address means no printer has been saved, so the method returns without touching
		// the connection fields.
		String address = new PreferenceUtils(mainContext).readBlutToothAddress();
		if (address==null) {
			return ;
		}
		if (!DevicePermissionUtil.checkHadBluetoothPermission(GlobalVar.applicationContext)) {
			return;
		}
		try 
		{
			BluetoothDevice bdDevice = mBluetoothAdapter.getRemoteDevice(address);
			
			mBluetoothSocket_xy = bdDevice.createRfcommSocketToServiceRecord(GlobalVar.SPP_UUID_XY);
			// connect() blocks until the link is up or fails, so callers run this off the UI
			// thread, as LocalPrinterConnect does.
			mBluetoothSocket_xy.connect();
			// The stream is assigned last, so it becomes non-null only after connect succeeds. The
			// run loop starts sending as soon as it sees it.
			printOutputStream = mBluetoothSocket_xy.getOutputStream();
		} 
		catch (Exception e)
		{
			try 
			{
				// Failure cleanup leaves both fields null, so isLinkedPerinter and
				// checkOpenBluetoothDevice report not connected.
				if (printOutputStream != null)
				{
					printOutputStream.close();
					printOutputStream = null;
				}
				if (mBluetoothSocket_xy != null)
				{
					mBluetoothSocket_xy.close();
					mBluetoothSocket_xy = null;
				}
				
			} catch (Exception ex) {
				
				
			}
		}
	}
}
