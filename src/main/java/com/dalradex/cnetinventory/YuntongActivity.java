/*
 * Hosts a five-page ViewPager with a bottom row of ShadeView tab indicators. On start it also
 * replaces the signed-in account's local SQLite file with a fresh download. initData builds the
 * fragments, the pager adapter and the indicator list in matching index order, so page i and
 * indicator i belong together. Clicks and scrolling both set indicator alpha through that shared
 * index. mHandler handles the download's message, and the overflow menu offers settings, help with
 * a dial-to-support option, and logout. Logout and a double exit-key press both end the activity
 * with result code 2 and a "clearpass" extra.
 */
package com.dalradex.cnetinventory;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.inventory.R;
import com.dalradex.manager.RewardActivity;
import com.dalradex.updownload.HttpFileDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YuntongActivity extends SwyFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	/**
	 * Pages in display order; index i here pairs with index i in tabIndicators and with the case
	 * of the same index in onClick.
	 */
	private List<Fragment> tabFragments;
	private List<ShadeView> tabIndicators;
	
	/**
	 * Handed to HttpFileDownload in syncSqliteDbFile. For what code 106, a "content" string equal
	 * to "success" opens the data through WrSqliteData, and any other string shows a dismissible
	 * failure alert.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 106:
				// The "content" entry must be present, since compareTo is called on it directly.
				if (msg.getData().getString("content")
						.compareTo("success") == 0)
					WrSqliteData.openSqliteData(YuntongActivity.this);
				else {
					AlertDialog dlg = new AlertDialog.Builder(
							YuntongActivity.this)
							.setMessage("同步数据失败?")
							.setPositiveButton(R.string.okay,
									null).setCancelable(true)
							.create();
					dlg.setCanceledOnTouchOutside(true);
					dlg.show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.shadeview_main);
		// 显示当前登录帐号
		ActionBar actionBar = getActionBar();
		// GlobalVar.current_phone is also the value that names the database file in
		// syncSqliteDbFile.
		actionBar.setSubtitle("当前登录:"+GlobalVar.current_phone);
	
		// initData has to run after setContentView, because initTabIndicator looks up the
		// indicator views in that layout. It also has to run before setAdapter, because it is what
		// creates the adapter.
		initData();
		viewPager = (ViewPager) findViewById(R.id.id_viewpager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		
		syncSqliteDbFile();
	}

	private void initData()
	{
		tabFragments = new ArrayList<Fragment>();
		tabIndicators = new ArrayList<ShadeView>();

		Fragment_Main main = new Fragment_Main();
		tabFragments.add(main);

		Fragment_Base base = new Fragment_Base();
		tabFragments.add(base);

		Fragment_JXC jxc = new Fragment_JXC();
		tabFragments.add(jxc);

		Fragment_Money money = new Fragment_Money();
		tabFragments.add(money);

		Fragment_Report rpt = new Fragment_Report();
		tabFragments.add(rpt);

		// The adapter hands back the same prebuilt fragment instances and takes its count from the
		// list size. Adding a page therefore means adding a fragment here and a matching indicator
		// in initTabIndicator.
		adapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				return tabFragments.get(position);
			}

			@Override
			public int getCount()
			{
				return tabFragments.size();
			}
		};

		initTabIndicator();
	}

	/**
	 * 初始化底部指示器
	 */
	private void initTabIndicator()
	{
		ShadeView one = (ShadeView) findViewById(R.id.id_indicator_one);
		ShadeView two = (ShadeView) findViewById(R.id.id_indicator_two);
		ShadeView three = (ShadeView) findViewById(R.id.id_indicator_three);
		ShadeView four = (ShadeView) findViewById(R.id.id_indicator_four);
		ShadeView five = (ShadeView) findViewById(R.id.id_indicator_five);

		tabIndicators.add(one);
		tabIndicators.add(two);
		tabIndicators.add(three);
		tabIndicators.add(four);
		tabIndicators.add(five);

		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);

		// Only the first indicator starts fully lit, matching the pager's initial page 0.
		one.setIconAlpha(1.0f);
	}

	@Override
	public void onClick(View v)
	{
		// Every indicator is dimmed first so that only the clicked one ends lit. Passing false to
		// setCurrentItem jumps straight to the page without a smooth scroll.
		resetTabsStatus();
		switch (v.getId()) {
		case R.id.id_indicator_one:
			tabIndicators.get(0).setIconAlpha(1.0f);
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.id_indicator_two:
			tabIndicators.get(1).setIconAlpha(1.0f);
			viewPager.setCurrentItem(1, false);
			break;

		case R.id.id_indicator_three:
			tabIndicators.get(2).setIconAlpha(1.0f);
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.id_indicator_four:
			tabIndicators.get(3).setIconAlpha(1.0f);
			viewPager.setCurrentItem(3, false);
			break;
		case R.id.id_indicator_five:
			tabIndicators.get(4).setIconAlpha(1.0f);
			viewPager.setCurrentItem(4, false);
			break;

		}
	}

	/**
	 * Loops over the list size, so it dims every indicator that initTabIndicator added.
	 */
	private void resetTabsStatus()
	{
		for (int i = 0; i < tabIndicators.size(); i++)
		{
			tabIndicators.get(i).setIconAlpha(0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
		Log.e("TAG", "position==" + position);
		Log.e("TAG", "positionOffset==" + positionOffset);
		Log.e("TAG", "positionOffsetPixels==" + positionOffsetPixels);

		// The offset is positive only while moving between page position and position + 1, so
		// position + 1 is a valid index here. For example, dragging from page 1 toward page 2 at
		// offset 0.3 gives indicator 1 alpha 0.7 and indicator 2 alpha 0.3. At offset 0 nothing
		// changes, so the last blend stays.
		if (positionOffset > 0)
		{
			ShadeView left = tabIndicators.get(position);
			ShadeView right = tabIndicators.get(position + 1);
			left.setIconAlpha(1 - positionOffset);
			right.setIconAlpha(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}
	
	/**
	 * Builds "<cache dir>/db<phone>.sqlite" as the local path and uses the same "db<phone>.sqlite"
	 * name under the server's sqlites path; for phone 123, both end in db123.sqlite. Any existing
	 * local file is deleted first, so a file found at that path afterwards can only have come from
	 * this download. The download object receives mHandler, whose handling of message 106 is shown
	 * above.
	 */
	private void syncSqliteDbFile()
	{
		final String sqlite_fullname = GlobalVar.getDiskCacheDir(this) + "/" + "db" +
				GlobalVar.current_phone + ".sqlite";
		File f = new File(sqlite_fullname);
		if(f.exists())
			f.delete();
		final String http_url = "http://203.0.113.10:8050/datas/sqlites/db"+
				GlobalVar.current_phone + ".sqlite";
		HttpFileDownload loadFile = new HttpFileDownload(YuntongActivity.this, mHandler,
				sqlite_fullname);
		loadFile.execute(http_url);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id)
		{
		case (R.id.setting_item):
			View menuItemView = findViewById(R.id.setting_item);
			PopupMenu popup = new PopupMenu(this,menuItemView);
			Menu popupmenu = popup.getMenu();
			popupmenu.add(0,0,0,"系统设置");
			popupmenu.add(0,1,0,"同步数据");
			popupmenu.add(0,2,0,"帮助");
			popupmenu.add(0,3,0,"退出登录");
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					final int itemid = menuItem.getItemId();
					switch (itemid){
					case 0:	//系统设置
						gotoSystemManage();
						break;
					case 1:
						break;
					case 2:	//帮助
					{
						LayoutInflater inflater = LayoutInflater.from(YuntongActivity.this);
						View searchForm = inflater.inflate(R.layout.kefu,null);
						
						AlertDialog helpDlg = new AlertDialog.Builder(
							YuntongActivity.this, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle("联系客服")
							.setView(searchForm)
							.setCancelable(true)
							.setPositiveButton(R.string.telephone, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dial step runs only when the device reports a phone type
									// other than none.
									boolean ispd = isPhoneDevice();
									if(ispd == true)
										startCallPhone();
								}
							})
							.setNegativeButton(R.string.close,null)
							.create();
						helpDlg.show();		
					}
						break;
					case 3:	//退出
					{
						AlertDialog quitDlg = new AlertDialog.Builder(
						YuntongActivity.this,AlertDialog.THEME_HOLO_LIGHT)
						.setTitle("贝多来")
						.setMessage("退出后可以登录其它帐号！"+
								'\n'+'\n'+"是否退出？")
						.setPositiveButton(R.string.btnstrok, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Logout returns result code 2 with clearpass set to true. The
								// exit-key path in onKeyDown returns the same code with clearpass
								// false, so this extra is what tells the two apart to whatever
								// reads the result.
								Intent intent = new Intent();
								intent.putExtra("clearpass", true);
								setResult(2,intent);
								finish();
							}
							})
						.setNegativeButton(R.string.cancel,null)
						.create();
						quitDlg.show();
					}
						break;
					}
					return true;
				}
			});
			//显示(这一行代码不要忘记了)  
			popup.show();  
			
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.set_menu, menu);
		return true;
	}

	/**
	 * Items come from the system_setting_arrays resource. Only index 3 is acted on, opening
	 * RewardActivity; any other choice just closes the list.
	 */
	private void gotoSystemManage(){
		AlertDialog.Builder sysdlg = new AlertDialog.Builder(this)
			.setTitle("系统设置")
			.setItems(R.array.system_setting_arrays, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					switch (arg1) {
						case 3: //续费
							Intent it3 = new Intent(YuntongActivity.this,RewardActivity.class);
							startActivity(it3);
							break;
					}
				}
			});

		AlertDialog sysDlg = sysdlg.create();
		sysDlg.show();
	}

	/**
	 * Time of the last exit-prompting key press. It starts at 0, so the first press is always far
	 * more than 1700 ms later and shows the prompt.
	 */
	private long exitTimemillis = 0;
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The non-short-circuit | evaluates all three comparisons, giving the same result as ||.
		// The home, back and settings keys are all treated as exit keys.
		boolean ishandler = (keyCode == KeyEvent.KEYCODE_HOME) |
				(keyCode == KeyEvent.KEYCODE_BACK) |
				(keyCode == KeyEvent.KEYCODE_SETTINGS); 
		if(ishandler){
	        // Two presses within 1700 ms exit. A press at time t shows the toast and stores t. A
	        // second press at t + 1000 ms finishes with clearpass false, while one at t + 2000 ms
	        // only shows the toast again and restarts the window.
	        if ((System.currentTimeMillis() - exitTimemillis) > 1700) {
	            Toast.makeText(getApplicationContext(), "再点一次退出程序", Toast.LENGTH_SHORT).show();
	            exitTimemillis = System.currentTimeMillis();
	        } else {
				Intent intent = new Intent();
				intent.putExtra("clearpass", false);
				setResult(2,intent);
	            finish();
	        }
			// Consuming these keys keeps the default back handling from running.
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true for any phone type except PHONE_TYPE_NONE.
	 */
	public boolean isPhoneDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Request code 1 must match the check in onRequestPermissionsResult. Without the permission,
	 * dialing waits for the grant callback; with it, dialing happens at once.
	 */
	private void startCallPhone(){
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CALL_PHONE},
					1);
		} else {
			gotoCallPhone();
		}
	}

	private void gotoCallPhone(){
		// Opens the dialer prefilled with GlobalVar.tel.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + GlobalVar.tel));
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Dials only when request 1 comes back with its first, and only requested, permission
		// granted. A denial or an empty result array does nothing.
		if (requestCode == 1 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			gotoCallPhone();
	}

}
