/*
 * Main menu screen shown after login: it lays out grids of entries that open the app's other
 * screens and, for administrators, a panel with the current day's gross margin, revenue and bill
 * count. onCreate builds the grids, using a column count from the screen size and flag arrays from
 * GlobalVar._power. It then starts QueryTodaySaleTask, which fetches the day's sale, return and
 * POS bills in the background and writes the totals into three text views; onRestart repeats that
 * query. A broadcast receiver registered in onCreate and removed in onDestroy reacts to a
 * printer-reconnect action by checking the saved Bluetooth printer. Both the logout menu item and
 * the double-press exit close the screen with result code 2 and a "clearpass" extra, true for
 * logout and false for a plain exit.
 */
package com.dalradex.cnetinventory;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.base.CustomerManage;
import com.dalradex.base.GoodsManage;
import com.dalradex.base.GoodsStocks;
import com.dalradex.base.GoodsTypeActivity;
import com.dalradex.base.SupplierManage;
import com.dalradex.base.UnitActivity;
import com.dalradex.base.WorkersManage;
import com.dalradex.business.BuyBack;
import com.dalradex.business.BuyBacksForm;
import com.dalradex.business.BuyBillsForm;
import com.dalradex.business.BuyForm;
import com.dalradex.business.PandianBillsForm;
import com.dalradex.business.PandianForm;
import com.dalradex.business.SaleBack;
import com.dalradex.business.SaleBacksForm;
import com.dalradex.business.SaleBillsForm;
import com.dalradex.business.SaleForm;
import com.dalradex.finance.AccountWaterForm;
import com.dalradex.finance.DailyShouzhiForm;
import com.dalradex.finance.PaymentBillsForm;
import com.dalradex.finance.PaymentForm;
import com.dalradex.finance.ReceivableBillsForm;
import com.dalradex.finance.ReceivableForm;
import com.dalradex.finance.SettleAccountsForm;
import com.dalradex.hy.HuiyuanManage;
import com.dalradex.inventory.R;
import com.dalradex.manager.ChangePassActivity;
import com.dalradex.manager.MessageActivity;
import com.dalradex.manager.PosPayTypeActivity;
import com.dalradex.manager.RewardActivity;
import com.dalradex.manager.SettingActivity;
import com.dalradex.mpcharts.BuyTongjiForm;
import com.dalradex.mpcharts.JinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.JinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.JinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.JinYinZhuangKuangUtils;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormDay;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormMonth;
import com.dalradex.mpcharts.POSJinYinZhuangKuangFormYear;
import com.dalradex.mpcharts.POSSaleTongjiForm;
import com.dalradex.mpcharts.POSWorkerShouyinForm;
import com.dalradex.mpcharts.POSWorkerYejiForm;
import com.dalradex.mpcharts.ProfitForm;
import com.dalradex.mpcharts.SaleTongjiForm;
import com.dalradex.mpcharts.WorkerYejiForm;
import com.dalradex.mpcharts.reportDayItem;
import com.dalradex.pos.PosForm;
import com.dalradex.print.BluePrinterActivity;
import com.dalradex.print.LocalPrinterConnect;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.PosItem;
import com.dalradex.structs.SaleBillItem;
import com.dalradex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class YtMainActivity extends SwyActivity {

    /**
     * Log tag, used only when the Bluetooth adapter is switched on in
     * checkLinkBluetoothPrinter_Local.
     */
    private final static String TAG = "YtMainActivity";
    /**
     * Created together with the activity, so it is non-null for both registerReceiver in onCreate
     * and unregisterReceiver in onDestroy; those two calls must stay paired, because unregistering
     * a receiver that was never registered throws IllegalArgumentException.
     */
    private ServerBroadcastReceiver mBroadcastReceiver = new ServerBroadcastReceiver();
    /**
     * The three summary views stay null until onCreate looks them up; QueryTodaySaleTask writes to
     * them in onPostExecute, so the task must never be started before that lookup.
     */
    private TextView tv_main_maoli = null;
    private TextView tv_main_money = null;
    private TextView tv_main_billcounts = null;

    /**
     * Time of the last key press that showed the exit toast. Starting at 0 puts the very first
     * press far outside the 1700 ms window, so it only shows the toast.
     */
    private long exitTimemillis = 0;

    /**
     * Listens for the single try-connect-printer action; onCreate calls this as its last step.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.dalradex.broadcast.msg.tryconnectprinter");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Picks one of three outcomes from the saved printer address and the adapter state: open the
     * printer picker, open the connect screen, or ask for Bluetooth to be switched on.
     */
    private void checkLinkBluetoothPrinter_Local() {
        PreferenceUtils pre = new PreferenceUtils(this);
        // A null address means no printer has been chosen yet, which leads to the picker in the
        // else branch.
        String addr = pre.readBlutToothAddress();
        if (addr != null) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth, so the method returns
            // without any message.
            if (mBluetoothAdapter == null)
                return;
            // When Bluetooth is on, the connect screen opens only if the local queue of
            // GlobalVar.jabberserver reports no linked printer, so repeated broadcasts while a
            // printer is linked do nothing.
            if (mBluetoothAdapter.isEnabled()) {
                //重新连接打印机
                if (!GlobalVar.jabberserver.getLocalQunueBT().isLinkedPerinter())
                    startActivity(new Intent(this, LocalPrinterConnect.class));
            } else if (mBluetoothAdapter.enable()) {
                // enable() only asks the system to switch the adapter on and reports whether that
                // request started; this call opens no connection screen, even when the request
                // succeeds.
                Log.e(TAG, "Enable BluetoothAdapter");
            }
        } else {
            // No printer address is stored: prompt the user and open the Bluetooth printer picker.
            Toast.makeText(this, "请选择一个打印机!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, BluePrinterActivity.class));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕高亮（防止屏幕暗下来）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must be set before any of the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.ytmain);

        setTitle(GlobalVar.getCorporateName());
        // The subtitle shows the logged-in staff member's name and phone number, both read from
        // GlobalVar.
        getActionBar().setSubtitle("当前登录:" + GlobalVar._staff_name + "[" + GlobalVar._staff_phone + "]");

        // The summary panel is gated twice for non-administrators: it is hidden below, and its
        // click handler also checks the flag before opening ProfitForm.
        LinearLayout ll_toast = (LinearLayout) findViewById(R.id.ll_toast);
        ll_toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有老板才能查看利润
                if (GlobalVar._login_administrator) {
                    Intent intent = new Intent(YtMainActivity.this, ProfitForm.class);
                    startActivity(intent);
                }
            }
        });

        if (!GlobalVar._login_administrator)
            ll_toast.setVisibility(View.GONE);

        // These lookups must come before loadCurrDayFragment further down, because the task it
        // starts writes into these views.
        tv_main_maoli = (TextView) findViewById(R.id.tv_main_maoli);
        tv_main_money = (TextView) findViewById(R.id.tv_main_money);
        tv_main_billcounts = (TextView) findViewById(R.id.tv_main_billcounts);

        // Builds all seven entry grids; it only reads GlobalVar and sets listeners, so its
        // position before or after the lookups above does not matter.
        initGridViews();

        //自动加载当日数据
        if (GlobalVar._login_administrator)
            loadCurrDayFragment();

        // Registered last, once the views exist, so a reconnect broadcast can only arrive after
        // onCreate has finished its setup.
        registerBoradcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the single registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        // onRestart runs when the stopped activity comes back to the front, for example after a
        // screen opened from a grid is closed, so the day's totals then include bills entered in
        // that screen.
        super.onRestart();
        //自动加载当日数据
        if (GlobalVar._login_administrator)
            loadCurrDayFragment();
    }

    /**
     * Builds the current day's range as two strings, from midnight to 23:59:59, and passes them to
     * the task as params[0] and params[1]. Calendar.getInstance with a locale still uses the
     * device's default time zone, so "today" means the device's local day.
     */
    private void loadCurrDayFragment() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        // Example: for January, Calendar.MONTH returns 0, which becomes 1 here.
        int month = calendar.get(Calendar.MONTH) + 1;//注意：月份下标从0开始，所以取值时需要+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String startTime = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(day) + " 00:00:00";
        String endTime = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(day) + " 23:59:59";

        QueryTodaySaleTask qtst = new QueryTodaySaleTask();
        // A new task object is created on each call because an AsyncTask instance can only be
        // executed once.
        qtst.execute(startTime, endTime);
    }

    //系统设置菜单触发
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.setting_item:

                // The popup is anchored to the action-bar view of setting_item, the item that
                // onCreateOptionsMenu inflates from set_menu.
                View anchor = findViewById(R.id.setting_item);
                PopupMenu popupMenu = new PopupMenu(this, anchor);

                android.view.Menu menu = popupMenu.getMenu();

                // The item ids 0, 1, 2, 3 and 100 set here are the values the click listener below
                // compares against.
                menu.add(0, 0, 0, "打印机");
                menu.add(0, 1, 0, "续费");
                menu.add(0, 2, 0, "用户反馈");
                menu.add(0, 3, 0, "帮助");
                menu.add(0, 100, 0, "退出登录");

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (0 == itemId) {
                            Intent intent = new Intent(YtMainActivity.this, BluePrinterActivity.class);
                            startActivity(intent);
                        }else if (1 == itemId) {
                            Intent intent = new Intent(YtMainActivity.this, RewardActivity.class);
                            startActivity(intent);
                        }else if (2 == itemId) {
                            Intent intent = new Intent(YtMainActivity.this, MessageActivity.class);
                            startActivity(intent);
                        } else if(3==itemId) {
                            // The help dialog shows the kefu layout, and its title includes
                            // GlobalVar.versionString.
                            View layout = LayoutInflater.from(YtMainActivity.this).inflate(R.layout.kefu, null);
                            // 弹出帮助信息窗口
                            new AlertDialog.Builder(YtMainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("联系客服 (版本" + GlobalVar.versionString + ")")
                                    .setView(layout)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.telephone, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On devices without telephony the call button just
                                            // closes the dialog without dialing.
                                            if (isPhoneDevice()) {
                                                startCallPhone();
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.close, null).create().show();
                        }else if (100 == itemId) {
                            // Logout asks for confirmation first; Cancel only dismisses the
                            // dialog.
                            new AlertDialog.Builder(YtMainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("贝多来")
                                    .setMessage("退出后可以登录其它帐号！\n\n是否退出？")
                                    .setPositiveButton(R.string.btnstrok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent();
                                            // 拼装数据
                                            intent.putExtra("clearpass", true);

                                            // Result code 2 together with clearpass=true tells
                                            // whatever started this screen that the user logged
                                            // out; the exit path in onKeyDown sends the same code
                                            // with false.
                                            setResult(2, intent);
                                            finish();

                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                        }

                        // Returns true for every popup item, including ids that match no branch.
                        return true;
                    }
                });
                popupMenu.show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only for setting_item, so that item is reported as handled once the popup is
        // shown.
        return true;
    }

    /**
     * The set_menu resource must contain setting_item for the popup in onOptionsItemSelected to be
     * reachable.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.set_menu, menu);
        return true;
    }
    //捕获返回事件按钮

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The non-short-circuit | evaluates all three comparisons but gives the same result as ||:
        // any of Home, Back or Settings takes the exit path.
        if ((keyCode == KeyEvent.KEYCODE_HOME)|
                (keyCode == KeyEvent.KEYCODE_BACK)|
                (keyCode == KeyEvent.KEYCODE_SETTINGS )) {
            // Example: a press at t=10000 ms shows the toast and stores 10000; the next press at
            // 11200 (1200 ms later) finishes the screen, while a press at 12000 (2000 ms later)
            // would show the toast again.
            if (System.currentTimeMillis() - exitTimemillis > 1700) {
                Toast.makeText(getApplicationContext(), "再点一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTimemillis = System.currentTimeMillis();
            } else {
                Intent intent = new Intent();
                // 拼装数据
                intent.putExtra("clearpass", false);
                // Same result code as logout, but with clearpass=false, so a plain exit can be
                // told apart from a logout.
                setResult(2, intent);
                finish();

            }

            // Consuming the key keeps the default Back handling from finishing the screen without
            // the result set above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断当前设备是不是手机
     */
    public boolean isPhoneDevice() {

        //获取手机类型
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only PHONE_TYPE_NONE, meaning no voice radio such as on a Wi-Fi-only tablet, counts as
        // "not a phone"; GSM, CDMA and SIP types all return true.
        int phoneType = telephonyManager.getPhoneType();

        return !(phoneType == TelephonyManager.PHONE_TYPE_NONE);

    }


    //拨打电话开始
    private void startCallPhone() {
        // On the first request this only asks for the permission; onRequestPermissionsResult
        // dials once it is granted.
        if (ContextCompat.checkSelfPermission(YtMainActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the value that onRequestPermissionsResult checks before dialing.
            ActivityCompat.requestPermissions(YtMainActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {//直接拨打电话
            gotoCallPhone();
        }
    }


    //直接拨打电话
    private void gotoCallPhone() {
        // The support number comes from GlobalVar.tel and is turned into a tel: URI.
        String num = "tel:" + GlobalVar.tel;
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to press
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(num));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission request is interrupted, so the length is
        // checked before index 0 is read; only one permission was requested, so only the first
        // entry matters.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            gotoCallPhone();
    }

    /**
     * A non-static inner class, so it can call the activity's private
     * checkLinkBluetoothPrinter_Local directly.
     */
    private class ServerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // compareTo returning 0 means the strings are equal; since only this action is
            // registered, any other action is ignored.
            if (action.compareTo("com.dalradex.broadcast.msg.tryconnectprinter") == 0) {
                checkLinkBluetoothPrinter_Local();
            }
        }
    }


    /**
     * The column count depends on GlobalVar.screenInches: at least 8.0 gives 10, at least 6.0
     * gives 7, otherwise 4; for example, 7.0 inches gives 7 and 5.5 inches gives 4. The same count
     * is used for all seven grids.
     */
    private void initGridViews() {
        int columns=4;
        if(GlobalVar.screenInches>=8.0){
            columns=10;
        }else if(GlobalVar.screenInches>=6.0){
            columns=7;
        }
        GridControlView v0 = findViewById(R.id.gridControlView0);
        v0.setGridColumns(columns);
        // initDataView takes three parallel arrays (titles, icons, flags from GlobalVar._power),
        // and the position passed to the listener is the index into them. Adding or reordering an
        // entry means changing all three arrays and the if-chain together. The label-printing flag
        // here is the literal true.
        v0.initDataView("基本数据", new String[]{"商品管理", "库存查询", "商品分类", "客户管理", "供应商管理", "单位", "员工管理","标签打印"},
                new Integer[]{R.drawable.huowu, R.drawable.stocks, R.drawable.gftypes, R.drawable.customersm, R.drawable.suppliersm, R.drawable.units, R.drawable.customnerm,R.drawable.barcode},
                new boolean[]{GlobalVar._power.goods, GlobalVar._power.stockquery, GlobalVar._power.goods,
                        GlobalVar._power.customer, GlobalVar._power.supplier, GlobalVar._power.unit, GlobalVar._power.worker,true});
        v0.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, GoodsManage.class);
                    startActivity(intent);
                }else if(1==position){
                    Intent intent = new Intent(YtMainActivity.this, GoodsStocks.class);
                    startActivity(intent);
                }else if(2==position){
                    Intent intent = new Intent(YtMainActivity.this, GoodsTypeActivity.class);
                    startActivity(intent);
                }else if(3==position){
                    Intent intent = new Intent(YtMainActivity.this, CustomerManage.class);
                    startActivity(intent);
                }else if(4==position){
                    Intent intent = new Intent(YtMainActivity.this, SupplierManage.class);
                    startActivity(intent);
                }else if(5==position){
                    Intent intent = new Intent(YtMainActivity.this, UnitActivity.class);
                    startActivity(intent);
                }else  if(6==position){
                    Intent intent = new Intent(YtMainActivity.this, WorkersManage.class);
                    startActivity(intent);
                }else  if(7==position){
                    // Label printing opens no screen; it only shows a message dialog that can be
                    // dismissed by touching outside it.
                    AlertDialog dialog = new AlertDialog.Builder(YtMainActivity.this)
                            .setMessage("标签暂时只能用电脑版打印!")
                            .setPositiveButton(R.string.okay, null).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });

        GridControlView v1 = findViewById(R.id.gridControlView1);
        v1.setGridColumns(columns);
        // Ten entries: positions 0–4 open the new-bill screens and positions 5–9 open the matching
        // bill-list screens, in the same order.
        v1.initDataView("进销存", new String[]{"销售单", "销售退货单", "进货单", "进货退货单", "盘点单", "销售单管理", "销售退货单管理", "进货单管理", "进货退货单管理", "盘点单管理"},
                new Integer[]{R.drawable.sale, R.drawable.saletui, R.drawable.buy, R.drawable.buytui, R.drawable.pandian, R.drawable.salebill,R.drawable.saleback,R.drawable.buybill,R.drawable.buyback,R.drawable.pdbill},
                new boolean[]{GlobalVar._power.salebill, GlobalVar._power.saleback, GlobalVar._power.buybill,
                        GlobalVar._power.buyback, GlobalVar._power.pandian, GlobalVar._power.salebillmanage,
                        GlobalVar._power.salebackmanage, GlobalVar._power.buybillmanage, GlobalVar._power.buybackmanage,
                        GlobalVar._power.pandianmanage});
        v1.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, SaleForm.class);
                    startActivity(intent);
                }else if(1==position){
                    Intent intent = new Intent(YtMainActivity.this, SaleBack.class);
                    startActivity(intent);
                }else if(2==position){
                    Intent intent = new Intent(YtMainActivity.this, BuyForm.class);
                    startActivity(intent);
                }else if(3==position){
                    Intent intent = new Intent(YtMainActivity.this, BuyBack.class);
                    startActivity(intent);
                }else if(4==position){
                    Intent intent = new Intent(YtMainActivity.this, PandianForm.class);
                    startActivity(intent);
                }else if(5==position){
                    Intent intent = new Intent(YtMainActivity.this, SaleBillsForm.class);
                    startActivity(intent);
                }else if(6==position){
                    Intent intent = new Intent(YtMainActivity.this, SaleBacksForm.class);
                    startActivity(intent);
                }else if(7==position){
                    Intent intent = new Intent(YtMainActivity.this, BuyBillsForm.class);
                    startActivity(intent);
                }else if(8==position){
                    Intent intent = new Intent(YtMainActivity.this, BuyBacksForm.class);
                    startActivity(intent);
                }else if(9==position){
                    Intent intent = new Intent(YtMainActivity.this, PandianBillsForm.class);
                    startActivity(intent);
                }
            }
        });

        GridControlView v2 = findViewById(R.id.gridControlView2);
        v2.setGridColumns(columns);
        // Seven finance entries; the listener below maps positions 0–6 to the screens in this
        // order.
        v2.initDataView("财务数据", new String[]{"结算账户", "收款单", "付款单", "收支管理", "客户应收款", "供应商应付款", "资金流水"},
                new Integer[]{R.drawable.saccounts, R.drawable.receviable, R.drawable.payment, R.drawable.shouzhi2,R.drawable.recebill,R.drawable.paybill,R.drawable.moneywater},
                new boolean[]{GlobalVar._power.settleaccount, GlobalVar._power.receviable, GlobalVar._power.payment,
                        GlobalVar._power.dayshouzhi, GlobalVar._power.receviablebills, GlobalVar._power.paymentbills,
                        GlobalVar._power.moneywaterreport});
        v2.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, SettleAccountsForm.class);
                    startActivity(intent);
                }else  if(1==position){
                    Intent intent = new Intent(YtMainActivity.this, ReceivableForm.class);
                    startActivity(intent);
                }else if(2==position){
                    Intent intent = new Intent(YtMainActivity.this, PaymentForm.class);
                    startActivity(intent);
                }else if(3==position){
                    Intent intent = new Intent(YtMainActivity.this, DailyShouzhiForm.class);
                    startActivity(intent);
                }else if(4==position){
                    Intent intent = new Intent(YtMainActivity.this, ReceivableBillsForm.class);
                    startActivity(intent);
                }else if(5==position){
                    Intent intent = new Intent(YtMainActivity.this, PaymentBillsForm.class);
                    startActivity(intent);
                }else if(6==position){
                    Intent intent = new Intent(YtMainActivity.this, AccountWaterForm.class);
                    startActivity(intent);
                }
            }
        });

        GridControlView v3 = findViewById(R.id.gridControlView3);
        v3.setGridColumns(columns);
        // Position 2 opens a chooser dialog instead of a screen, and position 3 opens the same
        // ProfitForm as the summary panel.
        v3.initDataView("报表管理", new String[]{"销售报表", "进货报表", "经营状况", "利润报表", "业绩报表"},
                new Integer[]{R.drawable.salereport, R.drawable.buyreport, R.drawable.jinyingzhuangkuan, R.drawable.lirunreport,R.drawable.yejireport},
                new boolean[]{GlobalVar._power.salereport, GlobalVar._power.buyreport,
                        GlobalVar._power.jinyingzhuangkuang, GlobalVar._power.profitreport, GlobalVar._power.yejireport});
        v3.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, SaleTongjiForm.class);
                    startActivity(intent);
                }else if(1==position){
                    Intent intent = new Intent(YtMainActivity.this, BuyTongjiForm.class);
                    startActivity(intent);
                }else if(2==position){
                    new AlertDialog.Builder(YtMainActivity.this)
                            .setTitle("选择报表")
                            .setItems(R.array.reports_jinyingzhuangkuang_type,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // which is the index into
                                            // R.array.reports_jinyingzhuangkuang_type: 0 opens the
                                            // day report, 1 the month report and 2 the year
                                            // report; any other index does nothing.
                                            switch (which) {
                                                case 0: {
                                                    Intent intent = new Intent(YtMainActivity.this, JinYinZhuangKuangFormDay.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                                case 1: {
                                                    Intent intent = new Intent(YtMainActivity.this, JinYinZhuangKuangFormMonth.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                                case 2: {
                                                    Intent intent = new Intent(YtMainActivity.this, JinYinZhuangKuangFormYear.class);
                                                    startActivity(intent);
                                                }
                                                break;

                                            }
                                        }
                                    })
                            .create()
                            .show();

                }else if(3==position){
                    Intent intent = new Intent(YtMainActivity.this, ProfitForm.class);
                    startActivity(intent);
                }else if(4==position){
                    Intent intent = new Intent(YtMainActivity.this, WorkerYejiForm.class);
                    startActivity(intent);
                }
            }
        });

        GridControlView v4 = findViewById(R.id.gridControlView4);
        v4.setGridColumns(columns);
        // Mirrors the report grid for POS bills, with position 1 again opening a day/month/year
        // chooser.
        v4.initDataView("POS报表", new String[]{"POS销售报表", "POS经营状况", "POS业绩报表", "POS收银报表"},
                new Integer[]{R.drawable.posreport, R.drawable.poszhuangkuan, R.drawable.yejibaobiao,R.drawable.posmoney},
                new boolean[]{GlobalVar._power.pos_salereport, GlobalVar._power.pos_jinyingzhuangkuang, GlobalVar._power.pos_yejireport, GlobalVar._power.pos_shouyingreport});
        v4.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, POSSaleTongjiForm.class);
                    startActivity(intent);
                }else if(1==position){
                    new AlertDialog.Builder(YtMainActivity.this)
                            .setTitle("选择报表")
                            .setItems(R.array.reports_pos_jinyingzhuangkuang_type,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // Indexes follow
                                            // R.array.reports_pos_jinyingzhuangkuang_type in the
                                            // same day, month, year order as the non-POS chooser.
                                            switch (which) {
                                                case 0: {
                                                    Intent intent = new Intent(YtMainActivity.this, POSJinYinZhuangKuangFormDay.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                                case 1: {
                                                    Intent intent = new Intent(YtMainActivity.this, POSJinYinZhuangKuangFormMonth.class);
                                                    startActivity(intent);
                                                }
                                                break;
                                                case 2: {
                                                    Intent intent = new Intent(YtMainActivity.this, POSJinYinZhuangKuangFormYear.class);
                                                    startActivity(intent);
                                                }
                                                break;

                                            }
                                        }
                                    })
                            .create()
                            .show();

                }else if(2==position){
                    Intent intent = new Intent(YtMainActivity.this, POSWorkerYejiForm.class);
                    startActivity(intent);
                }else if(3==position){
                    Intent intent = new Intent(YtMainActivity.this, POSWorkerShouyinForm.class);
                    startActivity(intent);
                }
            }
        });

        GridControlView v5 = findViewById(R.id.gridControlView5);
        v5.setGridColumns(columns);
        // Three store entries: members, front-desk payment types and the POS till itself.
        v5.initDataView("店铺收银", new String[]{"会员", "前台收银支付方式", "POS收银"},
                new Integer[]{R.drawable.vip, R.drawable.payweixin, R.drawable.bei},
                new boolean[]{GlobalVar._power.huiyuan,GlobalVar._power.pospaytype, GlobalVar._power.poswork});
        v5.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, HuiyuanManage.class);
                    startActivity(intent);
                }else if(1==position){
                    Intent intent = new Intent(YtMainActivity.this, PosPayTypeActivity.class);
                    startActivity(intent);
                }else if(2==position){
                    Intent intent = new Intent(YtMainActivity.this, PosForm.class);
                    startActivity(intent);
                }
            }
        });

        GridControlView v6 = findViewById(R.id.gridControlView6);
        v6.setGridColumns(columns);
        v6.initDataView("系统设置", new String[]{"系统设置", "密码管理"},
                new Integer[]{R.drawable.systemset,R.drawable.changepass},
                new boolean[]{GlobalVar._power.systembaseinfo,false});
        v6.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
            // 实现自定义的单击监听接口，以返回用户点击的是哪个项目
            public void onGridItemClickReturn(int position) {
                if(0==position){
                    Intent intent = new Intent(YtMainActivity.this, SettingActivity.class);
                    startActivity(intent);
                }else if(1==position){
                    Intent intent = new Intent(YtMainActivity.this, ChangePassActivity.class);
                    startActivity(intent);
                }
            }
        });
    }



    /**
     * Fetches the current day's bills on a background thread, then sums margin, revenue and bill
     * count on the UI thread and writes them into the three summary views.
     */
    private class QueryTodaySaleTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Filled by PublicQuery in doInBackground and read in onPostExecute. AsyncTask runs
         * onPostExecute on the main thread only after doInBackground has returned, so the lists
         * need no locking.
         */
        List<SaleBillItem> salebillItems = new ArrayList<>();
        List<SaleBillItem> backbillItems = new ArrayList<>();
        List<PosBillItem> posbillItems = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {

            // A single call fills both the sale-bill list and the return-bill list for the range
            // params[0] to params[1].
            PublicQuery.getSaleTongjiReport(
                    params[0],
                    params[1],
                    salebillItems,
                    backbillItems
            );

            PublicQuery.getPOSSaleTongjiReport(params[0],
                    params[1],
                    posbillItems);

            // This is the only return statement, so onPostExecute updates the views unless an
            // exception ends doInBackground first.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bv) {
            if (bv) {

                int realbillcounts = 0;
                float realmoneys = 0.0f;
                float maoli = 0.0f;

                // Turns the sale and return lists into reportDayItem entries; because the query
                // covers a single day, the loop simply sums every entry it returns.
                List<reportDayItem> reportItems = JinYinZhuangKuangUtils.jiexiDayListDatas(salebillItems, backbillItems);

                for (reportDayItem day : reportItems) {

                    // Margin is revenue minus cost; for example, realmoneys 500 and costmoneys 320
                    // add 180 to maoli.
                    float max_maoli = day.realmoneys - day.costmoneys;
                    realbillcounts = realbillcounts + day.realbillcounts;
                    realmoneys = realmoneys + day.realmoneys;
                    maoli = maoli + max_maoli;

                }

                int pos_realbillcounts = 0;
                float pos_realmoneys = 0.0f;
                float pos_maoli = 0.0f;

                for (PosBillItem item : posbillItems) {

                    // Reset for each bill, so costsingle holds only the cost of the goods in this
                    // bill.
                    float costsingle = 0.0f;

                    // The goods list is stored inside the bill and decoded here to get each item's
                    // count and cost.
                    List<PosItem> cacheItems = PlatformFunc.decodeGoodsListFromPosBill(item.goodslist);

                    // Example: items with count 3 at cost 4 and count 1 at cost 10 give costsingle
                    // 22.
                    for (PosItem cmt : cacheItems)
                        costsingle = costsingle + cmt.count * cmt.cost;

                    // Every POS bill is added to the sales total as its own paymoney, except a
                    // return (model -1), whose paymoney is deducted like its margin and bill count.
                    pos_realmoneys = pos_realmoneys + (-1 == item.model ? -item.paymoney : item.paymoney);

                    // model 为 -1 的是退货单，从毛利和笔数中扣除
                    if (-1 == item.model) {
                        // f is this return bill's own margin. Example: paymoney 30 and cost 22
                        // give f=8, which is subtracted from pos_maoli while the bill count drops
                        // by 1.
                        float f = item.paymoney - costsingle;

                        pos_maoli = pos_maoli - f;

                        pos_realbillcounts = pos_realbillcounts - 1;
                    } else {
                        // Example: a sale with paymoney 30 and cost 22 adds 8 to pos_maoli and 1
                        // to the bill count.
                        pos_maoli = pos_maoli + item.paymoney - costsingle;

                        pos_realbillcounts = pos_realbillcounts + 1;
                    }

                }

                // Each figure shown adds the back-office total to the POS total, and
                // GlobalVar.getSmartF turns the float sums into text.
                tv_main_maoli.setText("今日销售毛利(元)\n" + GlobalVar.getSmartF(maoli + pos_maoli));
                tv_main_money.setText("销售额(元)\n" + GlobalVar.getSmartF(realmoneys + pos_realmoneys));
                tv_main_billcounts.setText("销售笔数\n" + (realbillcounts + pos_realbillcounts));
            }
        }

    }


}
