/*
 * Lists the already bonded Bluetooth devices as "name\naddress" rows and returns the tapped one to
 * the caller as the btname and btaddress extras with result -1, which equals RESULT_OK. No device
 * scan is started; discovery is only cancelled when a row is tapped and when the screen is
 * destroyed.
 */
package com.dalradex.print;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;
import com.dalradex.utils.DevicePermissionUtil;

import java.util.Set;

public class BluetoothDeviceList extends SwyActivity {
	private ListView lvPairedDevice=null;
	private TextView tvPairedDevice=null;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bluetooth_list);		
		//设定当窗口之外的场合不自动关闭弹出窗口	
		setFinishOnTouchOutside(false);
		setTitle(R.string.select_bluetooth_device);

		tvPairedDevice=(TextView) this.findViewById(R.id.tvPairedDevices);
		lvPairedDevice=(ListView) this.findViewById(R.id.lvPairedDevices);
		getDeviceList();
	}

   @Override 
   protected void onDestroy() {
	   super.onDestroy();
       cancelDiscovery();
   }

	protected void getDeviceList(){
		mPairedDevicesArrayAdapter=new ArrayAdapter<String>(this, R.layout.bluetooth_device_name_item);
		lvPairedDevice.setAdapter(mPairedDevicesArrayAdapter);
		lvPairedDevice.setOnItemClickListener(mDeviceClickListener);
		// Without Bluetooth permission the list stays empty and mBluetoothAdapter stays null,
		// which also makes cancelDiscovery do nothing.
		if (DevicePermissionUtil.checkHadBluetoothPermission(this)) {

			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			// The header and list become visible only when at least one bonded device exists;
			// otherwise they keep the layout's visibility.
			if (pairedDevices.size() > 0) {
				tvPairedDevice.setVisibility(View.VISIBLE);
				lvPairedDevice.setVisibility(View.VISIBLE);
				for (BluetoothDevice device : pairedDevices) {
					String mydevice = device.getName();
					mPairedDevicesArrayAdapter.add(mydevice + "\n" + device.getAddress());
				}
			}
		}
	}

	private AdapterView.OnItemClickListener mDeviceClickListener =new AdapterView.OnItemClickListener(){
	    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			cancelDiscovery();
		    // 条目格式为“名称\n地址”，地址固定17位
		    String info = ((TextView) v).getText().toString(); 
		    // Splits on the fixed 17-character address at the end: for
		    // "Printer\n00:11:22:33:44:55", length 25, the name is the first 7 characters and the
		    // address the last 17; rows of 17 characters or fewer are ignored and the screen stays
		    // open.
		    if(info.length()>17){
				String bluetoothName=info.substring(0, info.length()-18);
				String bluetoothAddress=info.substring(info.length()-17);
				Intent intent = new Intent();
				intent.putExtra("btname",bluetoothName);
				intent.putExtra("btaddress",bluetoothAddress);
				setResult(-1, intent);
				finish();
			}
	    }
	}; 
		
	/**
	 * Skipped when no adapter was obtained or BLUETOOTH_SCAN is not granted.
	 */
	private void cancelDiscovery(){
		if (mBluetoothAdapter != null) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
					== PackageManager.PERMISSION_GRANTED) {
				mBluetoothAdapter.cancelDiscovery();
			}
		}
	}
}
