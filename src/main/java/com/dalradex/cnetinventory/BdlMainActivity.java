/*
 * Runs the main screen after login. A list fragment shows seven work areas, and picking one fills
 * a grid whose tiles are enabled from the per-user flags in GlobalVar._power; tapping a tile opens
 * the matching screen. For administrators it also queries today's sale, return and POS bills in
 * the background and writes margin, turnover and bill count into three text views, again on every
 * restart. A receiver registered in onCreate and released in onDestroy answers printer-reconnect
 * broadcasts by opening the printer connect or picker screen. The settings popup and a double back
 * press both finish the activity with result code 2 and a clearpass extra.
 */
package com.dalradex.cnetinventory;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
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
import com.dalradex.utils.DevicePermissionUtil;
import com.dalradex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BdlMainActivity extends SwyFragmentActivity {

    private final static String TAG = "BdlMainActivity";

    /**
     * Kept in a field so the same receiver object registered in registerBoradcastReceiver can be
     * passed to unregisterReceiver in onDestroy.
     */
    private ServerBroadcastReceiver mBroadcastReceiver = new ServerBroadcastReceiver();

    /**
     * Registers the receiver for the single printer-reconnect action. onCreate calls it once, and
     * onDestroy's unregister matches that one registration.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.dalradex.broadcast.msg.tryconnectprinter");

        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private class ServerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returns 0 only for an identical action string, so any other action
            // reaching this receiver is ignored.
            if(0 == intent.getAction().compareTo("com.dalradex.broadcast.msg.tryconnectprinter")) {
                checkLinkBluetoothPrinter_Local();
            }
        }
    }

    /**
     * With no saved Bluetooth address, it prompts and opens the printer picker. With an address,
     * and only when the Bluetooth permission check passes, it turns the adapter on if needed and
     * opens the connect screen, unless the shared local queue already reports a linked printer.
     */
    private void checkLinkBluetoothPrinter_Local() {
        PreferenceUtils pu = new PreferenceUtils(this);
        String addrBT = pu.readBlutToothAddress();
        if(null != addrBT) {
            if(DevicePermissionUtil.checkHadBluetoothPermission(this)) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A device without Bluetooth has no default adapter, so the method stops here
                // without any message.
                if (mBluetoothAdapter == null)
                    return;
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                }
                // enable() only starts switching the radio on, so this second isEnabled test
                // decides whether the connect screen opens during this call. The local queue in
                // GlobalVar.jabberserver is asked so that an already linked printer is not
                // connected again.
                if (mBluetoothAdapter.isEnabled() && !GlobalVar.jabberserver.getLocalQunueBT().isLinkedPerinter()) {
                    Intent iPrinter = new Intent(this, LocalPrinterConnect.class);
                    startActivity(iPrinter);
                }
            }
        } else {//没有打印机
            Toast.makeText(this, "请选择一个打印机!", Toast.LENGTH_LONG).show();
            Intent intentPrinter = new Intent(this, BluePrinterActivity.class);
            startActivity(intentPrinter);
        }
    }

    /**
     * Dashboard views for today's margin, turnover and bill count. They are looked up in onCreate
     * and written only from QueryTodaySaleTask.onPostExecute.
     */
    private TextView tv_main_maoli = null;
    private TextView tv_main_money = null;
    private TextView tv_main_billcounts = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.bdlmain);
        setTitle(GlobalVar.getCorporateName());
        // The subtitle shows the logged-in staff name and phone taken from GlobalVar.
        getActionBar().setSubtitle("当前登录:" + GlobalVar._staff_name + "[" + GlobalVar._staff_phone + "]" );

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        // Tapping the title hands GlobalVar.mainpage_url to whichever app handles ACTION_VIEW for
        // that URI.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(GlobalVar.mainpage_url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        // The summary strip opens the profit report. It is hidden for non-administrators, and the
        // click handler checks the flag again, so only an administrator reaches ProfitForm from
        // here.
        LinearLayout ll_toast = (LinearLayout)findViewById(R.id.ll_toast);
        ll_toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GlobalVar._login_administrator) { //超级管理员显示利润统计
                    Intent intent = new Intent(BdlMainActivity.this, ProfitForm.class);
                    BdlMainActivity.this.startActivity(intent);
                }
            }
        });
        if(!GlobalVar._login_administrator) {
            ll_toast.setVisibility(LinearLayout.GONE);
        }

        // These lookups must happen before loadCurrDayFragment, because the task it starts writes
        // into these fields when it finishes.
        tv_main_maoli = (TextView)findViewById(R.id.tv_main_maoli);
        tv_main_money = (TextView)findViewById(R.id.tv_main_money);
        tv_main_billcounts = (TextView)findViewById(R.id.tv_main_billcounts);

        if(GlobalVar._login_administrator) { //超级管理员显示利润统计
            loadCurrDayFragment();
        }

        registerBoradcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down, so later
        // printer broadcasts no longer call into it.
        unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // onRestart runs when the activity comes back from being stopped, for example after a
        // screen opened from the grid is closed. The administrator figures are then queried again
        // with the current day's bounds.
        super.onRestart();
        if(GlobalVar._login_administrator) { //超级管理员显示利润统计
            loadCurrDayFragment();
        }
    }

    /**
     * Holds the work-type list, and drives the grid that lives in the activity layout. mId is the
     * selected work type, 0 to 6, and both what the grid shows and what a grid tap opens depend on
     * it.
     */
    public static class TitlesFragment extends ListFragment {
        /**
         * -1 means nothing is chosen yet. loadWorkTypes sets it to 0, and showDetails updates it
         * on every list click.
         */
        int mId = -1;
        private GridControlView gridControlView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // A saved choice is read back under the key curChoice, the same key
            // onSaveInstanceState writes.
            if (savedInstanceState != null) {
                mId = savedInstanceState.getInt("curChoice", 0);
            }

            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            getListView().setVerticalScrollBarEnabled(false); //to avoid show scroller
            // Columns follow the screen size in GlobalVar.screenInches: 10 inches or more gives 4,
            // at least 7 gives 3, otherwise 2. For example, 8.0 inches gives 3 columns.
            int col_count = 2;
            if(GlobalVar.screenInches >= 10.0) {
                col_count = 4;
            } else if(GlobalVar.screenInches >= 7.0) {
                col_count = 3;
            }
            // The grid belongs to the activity's layout rather than the list, so it is found
            // through getActivity(); by onActivityCreated that view hierarchy exists.
            gridControlView = (GridControlView) getActivity().findViewById(R.id.gridControlView0);
            gridControlView.setGridColumns(col_count);
            gridControlView.setIconWidthHeight(72);
            // The tapped index is a position in the arrays that showDetails last passed for the
            // current mId. Each onclick method must therefore list its cases in that same order.
            gridControlView.setGridControlViewViewOnClickListener(new GridControlView.GridControlViewOnClickListener() {
                @Override
                public void onGridItemClickReturn(int index) {
                    if(0 == mId) {
                        onclickBaseDatas(index);
                    } else if(1 == mId) { //进销存
                        onclickJxc(index);
                    } else if(2 == mId) { //财务数据
                        onclickBusiness(index);
                    } else if(3 == mId) { //报表
                        onclickReport(index);
                    } else if(4 == mId) { //POS报表
                        onclickPosReport(index);
                    } else if(5 == mId) { //POS收银
                        onclickShop(index);
                    } else if(6 == mId) { //系统设置
                        onclickSystemSet(index);
                    }
                }
            });

            // Fills the list and shows the first work type, which leaves mId at 0.
            loadWorkTypes();
        }

        public void loadWorkTypes() {
            // Seven labels whose positions 0 to 6 are the mId values tested in showDetails and in
            // the grid click dispatch.
            String[] worktypes = {"基本数据", "进销存", "财务数据", "报表管理", "前台报表", "前台收银", "系统设置"};

            // Rows use a checkable item layout, so the single-choice mode set above can mark the
            // selected work type.
            setListAdapter(new ArrayAdapter<String>(getActivity(),
                    R.layout.simple_list_item_checkable_1,
                    android.R.id.text1, worktypes));

            mId = 0;
            showDetails(mId);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stores the current work type under curChoice, which onActivityCreated reads back.
            outState.putInt("curChoice", mId);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // A list position is the work type index itself, because the adapter holds exactly the
            // seven worktypes labels in order.
            showDetails(position);
        }

        /**
         * Marks the selected work type and fills the grid with its items.
         */
        void showDetails(int index) {
            mId = index;
            getListView().setItemChecked(index, true);

            // In every branch the label, icon and enabled arrays have equal length and matching
            // order. Enabled flags come from GlobalVar._power, so a tile's state follows the
            // user's permissions, except for the entries fixed to true or false.
            if(0 == mId) { //基本数据
                String[] workitems = {"商品管理", "库存查询", "商品分类", "客户管理", "供应商管理", "单位", "员工管理", "标签打印"};
                Integer[] workicons = {R.drawable.huowu, R.drawable.stocks, R.drawable.gftypes, R.drawable.customersm,
                        R.drawable.suppliersm, R.drawable.units, R.drawable.customnerm, R.drawable.barcode};
                // Goods management and goods types share the goods flag. Label printing is always
                // true because its tap only shows a notice.
                boolean[] workenabled = {
                        GlobalVar._power.goods,
                        GlobalVar._power.stockquery,
                        GlobalVar._power.goods,
                        GlobalVar._power.customer,
                        GlobalVar._power.supplier,
                        GlobalVar._power.unit,
                        GlobalVar._power.worker,
                        true
                };
                gridControlView.initDataView("基本数据", workitems, workicons, workenabled);
            } else if(1 == mId) { //进销存
                String[] workitems = {"销售单", "销售退货单", "进货单", "进货退货单", "盘点单", "销售单管理", "销售退货单管理", "进货单管理", "进货退货单管理", "盘点单管理"};
                Integer[] workicons = {R.drawable.sale, R.drawable.saletui, R.drawable.buy, R.drawable.buytui, R.drawable.pandian,
                        R.drawable.salebill, R.drawable.saleback, R.drawable.buybill, R.drawable.buyback, R.drawable.pdbill};
                boolean[] workenabled = {
                        GlobalVar._power.salebill,
                        GlobalVar._power.saleback,
                        GlobalVar._power.buybill,
                        GlobalVar._power.buyback,
                        GlobalVar._power.pandian,
                        GlobalVar._power.salebillmanage,
                        GlobalVar._power.salebackmanage,
                        GlobalVar._power.buybillmanage,
                        GlobalVar._power.buybackmanage,
                        GlobalVar._power.pandianmanage
                };
                gridControlView.initDataView("进销存", workitems, workicons, workenabled);
            } else if(2 == mId) { //财务数据
                String[] workitems = {"结算账户", "收款单", "付款单", "收支管理", "客户应收款", "供应商应付款", "利润统计", "资金流水"};
                Integer[] workicons = {R.drawable.saccounts, R.drawable.receviable, R.drawable.payment, R.drawable.shouzhi2,
                        R.drawable.recebill, R.drawable.paybill, R.drawable.lirunreport, R.drawable.moneywater};
                boolean[] workenabled = {
                        GlobalVar._power.settleaccount,
                        GlobalVar._power.receviable,
                        GlobalVar._power.payment,
                        GlobalVar._power.dayshouzhi,
                        GlobalVar._power.receviablebills,
                        GlobalVar._power.paymentbills,
                        GlobalVar._power.profitreport,
                        GlobalVar._power.moneywaterreport
                };
                gridControlView.initDataView("财务数据", workitems, workicons, workenabled);
            } else if(3 == mId) { //报表
                String[] workitems = {"销售报表", "进货报表", "经营状况-日报", "经营状况-月报", "经营状况-年报", "业绩报表"};
                Integer[] workicons = {R.drawable.salereport, R.drawable.buyreport, R.drawable.jinyingzhuangkuan,
                        R.drawable.jinyingzhuangkuan, R.drawable.jinyingzhuangkuan, R.drawable.yejireport};
                // The three business-status reports, day, month and year, share one permission
                // flag.
                boolean[] workenabled = {
                        GlobalVar._power.salereport,
                        GlobalVar._power.buyreport,
                        GlobalVar._power.jinyingzhuangkuang,
                        GlobalVar._power.jinyingzhuangkuang,
                        GlobalVar._power.jinyingzhuangkuang,
                        GlobalVar._power.yejireport
                };
                gridControlView.initDataView("报表管理", workitems, workicons, workenabled);
            } else if(4 == mId) { //POS报表
                String[] workitems = {"POS销售报表", "POS经营状况-日报", "POS经营状况-月报", "POS经营状况-年报", "POS业绩报表", "POS收银报表"};
                Integer[] workicons = {R.drawable.posreport, R.drawable.poszhuangkuan, R.drawable.poszhuangkuan,
                        R.drawable.poszhuangkuan, R.drawable.yejibaobiao, R.drawable.posmoney};
                // The day, month and year POS status reports likewise share
                // pos_jinyingzhuangkuang.
                boolean[] workenabled = {
                        GlobalVar._power.pos_salereport,
                        GlobalVar._power.pos_jinyingzhuangkuang,
                        GlobalVar._power.pos_jinyingzhuangkuang,
                        GlobalVar._power.pos_jinyingzhuangkuang,
                        GlobalVar._power.pos_yejireport,
                        GlobalVar._power.pos_shouyingreport
                };
                gridControlView.initDataView("前台报表", workitems, workicons, workenabled);
            } else if(5 == mId) { //POS收银
                String[] workitems = {"会员", "前台收银支付方式", "POS收银"};
                Integer[] workicons = {R.drawable.vip, R.drawable.payweixin, R.drawable.bei};
                boolean[] workenabled = {
                        GlobalVar._power.huiyuan,
                        GlobalVar._power.pospaytype,
                        GlobalVar._power.poswork,
                };
                gridControlView.initDataView("前台收银", workitems, workicons, workenabled);
            } else if(6 == mId) { //系统设置
                String[] workitems = {"打印机", "系统设置", "密码管理"};
                Integer[] workicons = {R.drawable.printer100, R.drawable.systemset, R.drawable.changepass};
                // Printer setup is enabled for every user, system settings follow systembaseinfo,
                // and password management is passed false.
                boolean[] workenabled = {
                        true,
                        GlobalVar._power.systembaseinfo,
                        false,
                };
                gridControlView.initDataView("系统设置", workitems, workicons, workenabled);
            }
        }

        /**
         * Indices match the eight base-data tiles. Index 7 opens no screen; it only shows a
         * notice, dismissable by touching outside, that labels are printed from the desktop
         * version.
         */
        private void onclickBaseDatas(int index) {
            if(0 == index) { //商品管理
                Intent intent = new Intent(getActivity(), GoodsManage.class);
                startActivity(intent);
            } else if(1 == index) { //库存查询
                Intent intent = new Intent(getActivity(), GoodsStocks.class);
                startActivity(intent);
            } else if(2 == index) { //商品分类
                Intent intent = new Intent(getActivity(), GoodsTypeActivity.class);
                startActivity(intent);
            } else if(3 == index) {//客户管理
                Intent intent = new Intent(getActivity(), CustomerManage.class);
                startActivity(intent);
            } else if(4 == index) {//供应商管理
                Intent intent = new Intent(getActivity(), SupplierManage.class);
                startActivity(intent);
            } else if(5 == index) { //单位
                Intent intent = new Intent(getActivity(), UnitActivity.class);
                startActivity(intent);
            } else if(6 == index) { //员工管理
                Intent intent = new Intent(getActivity(), WorkersManage.class);
                startActivity(intent);
            } else if(7 == index) { //标签打印
                AlertDialog alertDlg = new AlertDialog.Builder(getActivity()).setMessage("标签暂时只能用电脑版打印!")
                        .setPositiveButton(R.string.okay, null)
                        .create();
                alertDlg.setCanceledOnTouchOutside(true);
                alertDlg.show();
            }
        }

        /**
         * Positions 0 to 4 open the forms for new bills, and 5 to 9 open the matching bill lists,
         * mirroring the two halves of the 进销存 arrays.
         */
        private void onclickJxc(int index) { //进销存
            if(0 == index) { //销售单
                Intent intent = new Intent(getActivity(), SaleForm.class);
                startActivity(intent);
            } else if(1 == index) { //销售退货单
                Intent intent = new Intent(getActivity(), SaleBack.class);
                startActivity(intent);
            } else if(2 == index) { //进货单
                Intent intent = new Intent(getActivity(), BuyForm.class);
                startActivity(intent);
            } else if(3 == index) {//进货退货单
                Intent intent = new Intent(getActivity(), BuyBack.class);
                startActivity(intent);
            } else if(4 == index) {//盘点单
                Intent intent = new Intent(getActivity(), PandianForm.class);
                startActivity(intent);
            } else if(5 == index) { //销售单管理
                Intent intent = new Intent(getActivity(), SaleBillsForm.class);
                startActivity(intent);
            } else if(6 == index) { //销售退货单管理
                Intent intent = new Intent(getActivity(), SaleBacksForm.class);
                startActivity(intent);
            } else if(7 == index) { //进货单管理
                Intent intent = new Intent(getActivity(), BuyBillsForm.class);
                startActivity(intent);
            } else if(8 == index) { //进货退货单管理
                Intent intent = new Intent(getActivity(), BuyBacksForm.class);
                startActivity(intent);
            } else if(9 == index) { //盘点单管理
                Intent intent = new Intent(getActivity(), PandianBillsForm.class);
                startActivity(intent);
            }
        }

        /**
         * Index order follows the 财务数据 tile arrays. Index 6 opens the same ProfitForm as the
         * activity's summary strip.
         */
        private void onclickBusiness(int index) { //财务管理
            if(0 == index) { //结算账户
                Intent intent = new Intent(getActivity(), SettleAccountsForm.class);
                startActivity(intent);
            } else if(1 == index) { //收款单
                Intent intent = new Intent(getActivity(), ReceivableForm.class);
                startActivity(intent);
            } else if(2 == index) { //付款单
                Intent intent = new Intent(getActivity(), PaymentForm.class);
                startActivity(intent);
            } else if(3 == index) {//日收支
                Intent intent = new Intent(getActivity(), DailyShouzhiForm.class);
                startActivity(intent);
            } else if(4 == index) {//客户应收款
                Intent intent = new Intent(getActivity(), ReceivableBillsForm.class);
                startActivity(intent);
            } else if(5 == index) { //供应商应付款
                Intent intent = new Intent(getActivity(), PaymentBillsForm.class);
                startActivity(intent);
            } else if(6 == index) { //利润统计
                Intent intent = new Intent(getActivity(), ProfitForm.class);
                startActivity(intent);
            } else if(7 == index) { //资金流水
                Intent intent = new Intent(getActivity(), AccountWaterForm.class);
                startActivity(intent);
            }
        }

        /**
         * Indices 2 to 4 open the day, month and year versions of the business-status report,
         * matching the three tiles that share one icon.
         */
        private void onclickReport(int index) { //报表管理
            if(0 == index) { //销售报表
                Intent intent = new Intent(getActivity(), SaleTongjiForm.class);
                startActivity(intent);
            } else if(1 == index) { //进货报表
                Intent intent = new Intent(getActivity(), BuyTongjiForm.class);
                startActivity(intent);
            } else if(2 == index) { //经营状况-日报
                Intent intent = new Intent(getActivity(), JinYinZhuangKuangFormDay.class);
                startActivity(intent);
            } else if(3 == index) {//经营状况-月报
                Intent intent = new Intent(getActivity(), JinYinZhuangKuangFormMonth.class);
                startActivity(intent);
            } else if(4 == index) {//经营状况-年报
                Intent intent = new Intent(getActivity(), JinYinZhuangKuangFormYear.class);
                startActivity(intent);
            } else if(5 == index) { //业绩报表
                Intent intent = new Intent(getActivity(), WorkerYejiForm.class);
                startActivity(intent);
            }
        }

        /**
         * Same layout as onclickReport, for the POS reports: indices 1 to 3 are day, month and
         * year status, then performance, then cashier.
         */
        private void onclickPosReport(int index) { //POS报表
            if(0 == index) { //POS销售报表
                Intent intent = new Intent(getActivity(), POSSaleTongjiForm.class);
                startActivity(intent);
            } else if(1 == index) { //POS经营状况-日报
                Intent intent = new Intent(getActivity(), POSJinYinZhuangKuangFormDay.class);
                startActivity(intent);
            } else if(2 == index) { //POS经营状况-月报
                Intent intent = new Intent(getActivity(), POSJinYinZhuangKuangFormMonth.class);
                startActivity(intent);
            } else if(3 == index) {//POS经营状况-年报
                Intent intent = new Intent(getActivity(), POSJinYinZhuangKuangFormYear.class);
                startActivity(intent);
            } else if(4 == index) {//POS业绩报表
                Intent intent = new Intent(getActivity(), POSWorkerYejiForm.class);
                startActivity(intent);
            } else if(5 == index) { //POS收银报表
                Intent intent = new Intent(getActivity(), POSWorkerShouyinForm.class);
                startActivity(intent);
            }
        }

        /**
         * Three tiles, in the 前台收银 order: member management, POS payment types and the POS
         * checkout form.
         */
        private void onclickShop(int index) {
            if(0 == index) { //会员管理
                Intent intent = new Intent(getActivity(), HuiyuanManage.class);
                startActivity(intent);
            } else if(1 == index) { //前台收银支付方式
                Intent intent = new Intent(getActivity(), PosPayTypeActivity.class);
                startActivity(intent);
            } else if(2 == index) { //POS收银
                Intent intent = new Intent(getActivity(), PosForm.class);
                startActivity(intent);
            }
        }

        /**
         * Index 0 opens the same printer picker that checkLinkBluetoothPrinter_Local opens when no
         * printer address is stored.
         */
        private void onclickSystemSet(int index) {
            if(0 == index) { //打印机
                Intent intentPrinter = new Intent(getActivity(), BluePrinterActivity.class);
                startActivity(intentPrinter);
            } else if(1 == index) { //系统设置
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            } else if(2 == index) { //密码管理
                Intent intent = new Intent(getActivity(), ChangePassActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Builds today's start and end as text and runs QueryTodaySaleTask with them. Calendar.MONTH
     * counts from 0, hence the +1. The locale only sets calendar rules, so the time zone stays the
     * device default.
     */
    private void loadCurrDayFragment() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Both strings use the same date, 00:00:00 to 23:59:59, so the range covers one day up to
        // and including its last second.
        String sDateSS = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(day) + " 00:00:00";
        String eDateSS = year + "-" + GlobalVar.formatZero(month) + "-" + GlobalVar.formatZero(day) + " 23:59:59";

        // A new task object is created for each query, because an AsyncTask instance can be
        // executed only once.
        new QueryTodaySaleTask().execute(sDateSS, eDateSS);
    }

    //查询数据任务
    private class QueryTodaySaleTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The three lists are filled by the PublicQuery calls in doInBackground and read in
         * onPostExecute. A fresh task per query means they start empty each time.
         */
        List<SaleBillItem> salebillItems = new ArrayList<SaleBillItem>();
        List<SaleBillItem> backbillItems = new ArrayList<SaleBillItem>();
        List<PosBillItem> posbillItems = new ArrayList<PosBillItem>();

        @Override
        protected void onPostExecute(final Boolean success) {
            if(success) { //成功
                // Sale and return bills become per-day items through JinYinZhuangKuangUtils. Their
                // real money, cost and bill counts are summed, each item adding realmoneys minus
                // costmoneys to profit. For example, 500 against 320 adds 180.
                List<reportDayItem> items = JinYinZhuangKuangUtils.jiexiDayListDatas(salebillItems, backbillItems);
                int saleBillCounts = 0;
                float saleOrderMoneys = 0;
                float saleProfitTotal = 0;
                for(reportDayItem item : items) {
                    float profits = 0.0f;
                    profits = item.realmoneys - item.costmoneys;
                    saleBillCounts += item.realbillcounts;
                    saleOrderMoneys += item.realmoneys;
                    saleProfitTotal += profits;
                }
                float posProfitTotal = 0.0f;
                float posSaleTotal = 0.0f;
                // POS bills are handled apart from the day items. Each bill's cost is rebuilt from
                // the goods list decoded out of it as the sum of count times unit cost: 2 at 15
                // plus 1 at 20 gives 50.
                for(PosBillItem item : posbillItems) {
                    float cost = 0;
                    List<PosItem> costItems = PlatformFunc.decodeGoodsListFromPosBill(item.goodslist);
                    for(PosItem costItem : costItems) {
                        cost += costItem.count * costItem.cost;
                    }
                    // A POS bill with model -1 is handled as a return. Its margin is subtracted
                    // and the bill count drops by one. For example, paymoney 50 with cost 30
                    // removes 20 from the profit. Its paymoney is subtracted from posSaleTotal
                    // as well.
                    if(-1 == item.model) {
                        posSaleTotal -= item.paymoney;
                        posProfitTotal = posProfitTotal - (item.paymoney - cost);
                        saleBillCounts -= 1;
                    } else {
                        // An ordinary POS bill adds its paymoney to turnover and paymoney minus
                        // cost to margin, counting as one more bill. For example, 80 against a
                        // cost of 50 adds 30.
                        posSaleTotal += item.paymoney;
                        posProfitTotal += item.paymoney - cost;
                        saleBillCounts += 1;
                    }
                }

                // The shown figures combine both sources. Margin is sale profit plus POS profit;
                // turnover is sale real money plus net POS paymoney; the count already includes
                // POS bills. The two money values pass through GlobalVar.getSmartF for display.
                String maoliString = "今日销售毛利(元)\n" + GlobalVar.getSmartF(saleProfitTotal + posProfitTotal);
                String billCountString = "销售笔数\n" + saleBillCounts;
                String orderMoneyString = "销售额(元)\n" + GlobalVar.getSmartF(saleOrderMoneys + posSaleTotal);

                tv_main_maoli.setText(maoliString);
                tv_main_money.setText(orderMoneyString);
                tv_main_billcounts.setText(billCountString);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            PublicQuery.getSaleTongjiReport(params[0], params[1], salebillItems, backbillItems);
            PublicQuery.getPOSSaleTongjiReport(params[0], params[1], posbillItems);

            return true;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //// 菜单

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar settings item is handled here; every other item goes to the
        // superclass.
        if (item.getItemId() == R.id.setting_item) { //选择了“设置”

            // The popup is anchored to the settings item's view so it opens next to that button.
            View v = findViewById(R.id.setting_item);
            PopupMenu popupMenu = new PopupMenu(this, v);
            Menu menu = popupMenu.getMenu();
            // Ids 0, 1 and 100 are the values the click listener branches on. All items share
            // order 0, so they appear in the order they are added.
            menu.add(0, 0, 0, "用户反馈");
            menu.add(0, 1, 0, "帮助");
            menu.add(0, 100, 0, "退出登录");

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if(0 == id) {
                        Intent intent = new Intent(BdlMainActivity.this, MessageActivity.class);
                        BdlMainActivity.this.startActivity(intent);
                    } else if(1 == id) {
                        // Builds the help content from the kefu layout. Its buttons copy
                        // GlobalVar.tel, GlobalVar.weixinhao and GlobalVar.mainpage_url through
                        // copyThisText.
                        final View kefuView = LayoutInflater.from(BdlMainActivity.this).inflate(R.layout.kefu, null);
                        View iv_weixinphoto = kefuView.findViewById(R.id.iv_weixinphoto);

                        View btn_copytel = kefuView.findViewById(R.id.bt_copytelphone);
                        btn_copytel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyThisText(GlobalVar.tel);
                            }
                        });

                        View btn_copyweixin = kefuView.findViewById(R.id.bt_copyweixin);
                        btn_copyweixin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyThisText(GlobalVar.weixinhao);
                            }
                        });

                        View btn_copyweb = kefuView.findViewById(R.id.bt_copyweburl);
                        btn_copyweb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyThisText(GlobalVar.mainpage_url);
                            }
                        });

                        // A long press on the photo, not a tap, opens RewardActivity, and
                        // returning true consumes that press.
                        iv_weixinphoto.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Intent intent = new Intent(BdlMainActivity.this, RewardActivity.class);
                                BdlMainActivity.this.startActivity(intent);

                                return true;
                            }
                        });

                        View tv_privacy = kefuView.findViewById(R.id.tv_privacy);
                        tv_privacy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openprivacy();
                            }
                        });
                        View tv_userprotocol = kefuView.findViewById(R.id.tv_userprotocol);
                        tv_userprotocol.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openuserprotocol();
                            }
                        });

                        // The account-deletion entry only shows the text from R.string.uninstall
                        // with a close button; nothing else happens.
                        View bt_destroyuser = kefuView.findViewById(R.id.tv_destroyuser);
                        bt_destroyuser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog alertDialog = new AlertDialog.Builder(BdlMainActivity.this, R.style.customDialog)
                                        .setTitle("注销帐号")
                                        .setMessage(getResources().getString(R.string.uninstall))
                                        .setNegativeButton(R.string.close, null)
                                        .create();
                                alertDialog.show();
                            }
                        });

                        // The dialog title carries the app name and GlobalVar.versionString.
                        String title = "帮助(" + getResources().getString(R.string.app_name) + "，版本" + GlobalVar.versionString + ")";
                        AlertDialog alertDialog = new AlertDialog.Builder(BdlMainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle(title)
                                .setView(kefuView)
                                .setCancelable(true)
                                .setPositiveButton(R.string.telephone, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dials only when isPhoneDevice finds a phone radio; on
                                        // other devices the button just closes the dialog.
                                        if (isPhoneDevice()) {
                                            startCallPhone();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.close, null)
                                .create();
                        alertDialog.show();
                    } else if(100 == item.getItemId()) {
                        //退出
                        AlertDialog alertDialog =  new AlertDialog.Builder(BdlMainActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setTitle("贝多来")
                                .setMessage("退出后可以登录其它帐号！\n\n是否退出？")
                                .setPositiveButton(R.string.btnstrok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // After confirmation, the activity finishes with
                                                // result code 2 and clearpass true. The double-back
                                                // exit in onKeyDown uses the same code with
                                                // clearpass false, so only the extra tells the two
                                                // exits apart.
                                                Intent intent = new Intent();
                                                intent.putExtra("clearpass", true);
                                                setResult(2,intent);
                                                finish();
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.cancel,null)
                                .create();
                        alertDialog.show();
                    }

                    // Returning true marks every popup click as handled, including ids that match
                    // no branch.
                    return true;
                }
            });

            popupMenu.show();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Places the text on the clipboard as plain text under a fixed label, then confirms with a
     * short toast.
     */
    private void copyThisText(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);

        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the privacy page in a WebView inside a dialog, with JavaScript enabled for it. Outside
     * touches are ignored, so the dialog closes through its button or the back key. The page
     * starts loading after the dialog is shown.
     */
    private void openprivacy() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.privacy, null);

        WebView webView = (WebView) dialogView.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("隐私政策说明")
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.okay, null)
                .create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        String privacyUrl = "http://203.0.113.10:8050/pages/privacy.htm";
        webView.loadUrl(privacyUrl);
    }

    /**
     * Same flow and same layout as openprivacy; only the dialog title and the page loaded differ.
     */
    private void openuserprotocol() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.privacy, null);

        WebView webView = (WebView) dialogView.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("用户协议说明")
                .setView(dialogView)
                .setCancelable(true)
                .setPositiveButton(R.string.okay, null)
                .create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        String privacyUrl = "http://203.0.113.10:8050/pages/userprotocol.htm";
        webView.loadUrl(privacyUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds setting_item, which onOptionsItemSelected turns into the
        // popup.
        getMenuInflater().inflate(R.menu.set_menu, menu);

        return true;
    }

    /**
     * Time of the last exit-key press that showed the hint. It starts at 0, so the first press is
     * always far more than 1700 ms later and only shows the hint.
     */
    private long exitTimemillis = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The non-short-circuit | gives the same result as || here, since each operand is a plain
        // comparison. Home, back and settings keys all count as exit keys.
        boolean isExit = (keyCode == KeyEvent.KEYCODE_HOME) | (keyCode == KeyEvent.KEYCODE_BACK)
                | (keyCode == KeyEvent.KEYCODE_SETTINGS);
        if (isExit) {
            // Example: a press at time t shows the hint and stores t. Another press at t+1200
            // falls within 1700 ms and finishes the activity. One at t+2000 shows the hint again
            // and restarts the window.
            if (System.currentTimeMillis() - exitTimemillis > 1700) { // 第一次按下只提示
                Toast.makeText(getApplicationContext(), "再点一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTimemillis = System.currentTimeMillis();
            } else {
                Intent intent = new Intent();
                intent.putExtra("clearpass", false);
                setResult(2,intent);
                finish();
            }
            // Exit keys are always consumed, so the superclass never sees them, and back never
            // closes the activity on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //// 拨打电话

    public boolean isPhoneDevice() {
        // Devices without a phone radio report PHONE_TYPE_NONE, so only they make this return
        // false.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //设备具备通话功能, 才认为是手机.电脑也能上网,但是不能打电话
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void startCallPhone() {
        // When CALL_PHONE is not yet granted, only the permission request (code 1) is sent, and
        // onRequestPermissionsResult dials once it is granted.
        boolean notGranted = (ContextCompat.checkSelfPermission(this,
                permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED);
        if (notGranted) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permission.CALL_PHONE},
                    1);
        } else {
            gotoCallPhone();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with GlobalVar.tel filled in; the user still places the call.
     */
    private void gotoCallPhone() {
        String tel = "tel:" + GlobalVar.tel;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));

        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 from startCallPhone is handled. Only the first result is read, since
        // that request asks for a single permission, and a refusal does nothing.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            gotoCallPhone();
    }
}
