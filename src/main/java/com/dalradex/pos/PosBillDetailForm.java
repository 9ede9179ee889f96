/*
 * Shows one POS bill, passed in through the intent, on a read-only detail screen and lets the user
 * print it or void it. onCreate reads the bill, then ReadBillGoodList writes a summary into the
 * title view and rebuilds a table of goods. appendOnceToTable builds each table row from helper
 * views and records it in printdatas. The menu either queues a print job or, for sale bills only,
 * asks for a password and runs DelBillTask. DelBillTask posts the void request off the UI thread
 * and, on a parsable reply, updates goods data and closes the screen with result code 8240.
 */
package com.dalradex.pos;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncPosBill;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.PosBillItem;
import com.dalradex.structs.PosItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PosBillDetailForm extends SwyActivity {
    private TextView tv_titleView = null;
    private LinearLayout ll_linearLayout = null;
    /**
     * Layout weights for the table columns, in order. A row may hold at most six cells, or the
     * lookup in appendOnceToTable goes out of range. With a total weight of 760, the first column
     * takes 100/760 of the row width.
     */
    private Integer TBWIDTH[] = {100, 150, 150, 120, 120,120};
    /**
     * Every row added to the table, header included, in display order.
     */
    private List<Object[]> printdatas = new ArrayList<Object[]>();
    private PosBillItem hadbillItem = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pos_bill_detail);
        // The bill arrives as a serialized extra under the key "billitem", and the title and
        // summary read its fields directly.
        this.hadbillItem = (PosBillItem)getIntent().getSerializableExtra("billitem");
        setTitle("帐单："+this.hadbillItem.billnumber);
        final ActionBar bar = getActionBar();
        // XOR against the current options, with DISPLAY_HOME_AS_UP as the mask, flips only the
        // home-as-up bit, turning it on when it was off. The home button is then handled in
        // onOptionsItemSelected.
        bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
        tv_titleView = (TextView)findViewById(R.id.tv_title);
        ll_linearLayout = (LinearLayout)findViewById(R.id.ll_tablecontent);
        if( this.hadbillItem != null ){
            ReadBillGoodList();
        }else{
            finish();
        }
    }

    /**
     * Builds the summary text and the goods table from hadbillItem. removeAllViews runs first, so
     * calling this again replaces the table rather than appending to it.
     */
    private void ReadBillGoodList(){
        String paystring = PlatformFunc.getPayName(this.hadbillItem.paytype);
        String statusstring = "---";
        int statuscolor = Color.WHITE;
        // model selects the status label and title color. The values 0, -1 and -100 each have
        // their own; any other value keeps white and "---".
        if( 0 == this.hadbillItem.model ){
            statuscolor = Color.WHITE;
            statusstring = "POS销售帐单";
        }else if( -1 == this.hadbillItem.model ){
            statuscolor = Color.MAGENTA;
            statusstring = "POS退货帐单";
        }else if(-100 == this.hadbillItem.model ){
            statuscolor = Color.YELLOW;
            statusstring = "已作废帐单";
        }
        tv_titleView.setTextColor(statuscolor);
        String datastring = "帐单号："+this.hadbillItem.billnumber+"；\n支付方式："+paystring+"\n付款："+ GlobalVar.getSmartF(this.hadbillItem.paymoney)+" 元；优惠金额："+GlobalVar.getSmartF(this.hadbillItem.youhui)+" 元；\n付款时间："+this.hadbillItem.dt+"；\n帐单状态："+statusstring;
        String hymagic = this.hadbillItem.hymagic;
        // The member line appears only when hymagic is non-empty. paytype 2 labels it as the
        // paying member, any other type as the points member, and the points earned follow either
        // way.
        if( hymagic.length() > 0 ){
            if( 2 == this.hadbillItem.paytype ){
                datastring += "\n支付会员："+hymagic;
            }else{
                datastring += "\n积分会员："+hymagic;
            }
            datastring += "；本次积分："+this.hadbillItem.jifen;
        }
        if( this.hadbillItem.businessman.length() > 0 ){
            datastring += "；\n业务员："+PlatformFunc.getWorkerName(this.hadbillItem.businessman);
        }
        if( this.hadbillItem.workerid.length() > 0 ){
            datastring += "；操作员："+PlatformFunc.getWorkerName(this.hadbillItem.workerid);
        }
        tv_titleView.setText(datastring);
        ll_linearLayout.removeAllViews();
        appendOnceToTable(new Object[]{ "序号", "商品名称", "条码", "数量", "单价", "折扣" }, getResources().getColor(R.color.steelblue));
        // Goods are decoded from the bill's stored goodslist. Each row's first cell is its 1-based
        // position, so the third item shows 3.
        List<PosItem> poligoodlist = PlatformFunc.decodeGoodsListFromPosBill(this.hadbillItem.goodslist);
        PosItem p = null;
        Object row[] = null;
        for(int i=0;i<poligoodlist.size();i++){
            p = poligoodlist.get(i);
            row = new Object[]{ i+1, p.gooditem.nameformatString(), p.gooditem.barcode, p.count, GlobalVar.getSmartF(p.price), p.rebate };
            appendOnceToTable(row,Color.WHITE);
        }
    }

    /**
     * With a width of 0 and a weight, LinearLayout splits the row's width among cells in
     * proportion to their weights.
     */
    private View createonceview(String object, int weight){
        TextView textView = new TextView(this);
        textView.setText(object);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        textView.setTextSize(12);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,weight);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * A full-width line one pixel tall, placed under each row as a horizontal rule.
     */
    private View getspaceview()
    {
        View view = new View(this);
        view.setBackgroundColor(Color.LTGRAY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * A one-pixel-wide line as tall as its row, placed between cells as a vertical rule.
     */
    private View getlineview()
    {
        View view = new View(this);
        view.setBackgroundColor(Color.LTGRAY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Each object becomes a cell through toString, so a null entry fails here. Color.WHITE means
     * no background is set, leaving the layout's own; the header row passes steelblue instead.
     */
    private void appendOnceToTable(Object[] objects,int color)
    {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity( Gravity.CENTER_VERTICAL );
        if( color != Color.WHITE ){
            ll.setBackgroundColor(color);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(layoutParams);
        ll.setPadding(0,5,0,5);
        for(int i=0;i<objects.length;i++) {
            ll.addView(createonceview(objects[i].toString(), TBWIDTH[i]));
            // Separators go only between cells, so six cells get five lines.
            if (i < objects.length - 1) {
                ll.addView(getlineview());
            }
        }
        ll_linearLayout.addView(ll);
        ll_linearLayout.addView(getspaceview());
        printdatas.add(objects);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.posbill_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ){
            case android.R.id.home:{
                finish();
            }break;
            case R.id.printbill_item:{
                PrintFuncPosBill printFuncPosBill = new PrintFuncPosBill(this.hadbillItem,1,false);
                // The job is queued only when jabberserver returns a local print queue; otherwise
                // this menu choice does nothing.
                LocalPrintQunueBt localPrintQunueBt = GlobalVar.jabberserver.getLocalQunueBT();
                if( localPrintQunueBt != null ){
                    localPrintQunueBt.addToQunue(printFuncPosBill);
                }
            }break;
            case R.id.pos_blackout_item:{
                // Only a bill with model 0 can be voided. Bills with any other model value get a
                // toast instead.
                if( this.hadbillItem != null && 0 == this.hadbillItem.model ){
                    final View view = getLayoutInflater().inflate(R.layout.delpayments, null);
                    final TextView tv_promit = (TextView)view.findViewById(R.id.tv_promit);
                    tv_promit.setText("是否作废帐单："+PosBillDetailForm.this.hadbillItem.billnumber+
                            "？作废后无法恢复！\n\n说明：1，作废后会回收销售商品的库存;\n2，作废后会从结算帐户中扣除销售的金额;\n3，如果帐单选择了会员，退单后会扣除得到的积分;\n4，如果是会员支付帐单，退单后会退回销售金到余额!");
                    new AlertDialog.Builder(this).setTitle("请输入管理员登录密码").setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                EditText et_loginpass = (EditText)view.findViewById(R.id.et_loginpass);
                                String curpw  = et_loginpass.getText().toString();
                                // An empty password sends nothing and the dialog simply closes.
                                // Otherwise the request body is a form-encoded string carrying the
                                // phone, the encoded password and the bill number.
                                if( curpw.length() > 0 ){
                                    new DelBillTask().execute(new String[]{"code=black-out-posbill&phone="+GlobalVar.current_phone+
                                            "&password="+GlobalVar.encodeUtf8(curpw)+"&number="+ PosBillDetailForm.this.hadbillItem.billnumber });
                                }
                            }
                        })
                        .setNegativeButton("取消",null).setCancelable(true).show();
                }else{
                    Toast.makeText(this,"无法作废!",Toast.LENGTH_SHORT).show();
                }
            }break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the void request on a background thread, with a progress dialog shown for its duration.
     * onPostExecute dismisses the dialog before acting on the reply.
     */
    private class DelBillTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(PosBillDetailForm.this, "正在作废帐单...");
        }

        private void finishThisActivity()
        {
            Intent intent = new Intent();
            // The caller receives result code 8240 with an empty intent, and only on the success
            // path.
            PosBillDetailForm.this.setResult( 8240, intent );
            finish();
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressDialogUtil.dismiss();
            // A null or empty reply counts as failure; a null result shows as "null" in the toast.
            if (result != null && result.length() > 0 ) {
                try {
                    JSONTokener jsonparser = new JSONTokener(result);
                    // A reply that is not a JSON object, or lacks "nsbc", throws here as a
                    // ClassCastException or JSONException. The catch then shows the raw reply
                    // instead of closing the screen.
                    JSONObject returnobject = (JSONObject) jsonparser.nextValue();
                    String nsbcdat = returnobject.getString("nsbc");
                    // The "nsbc" string is handed to updateNsbcDatsToGoods before finishing, so
                    // goods data is updated before the caller resumes.
                    PlatformFunc.updateNsbcDatsToGoods(nsbcdat);
                    finishThisActivity();
                } catch (Exception e) {
                    Toast.makeText(PosBillDetailForm.this, "作废失败?"+result, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PosBillDetailForm.this, "作废失败?"+result, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only params[0] is sent. The post runs synchronously on this worker thread, and its
            // reply string becomes the argument to onPostExecute.
            String url = "http://203.0.113.10:8050/tablet-pos-page.aspx";
            String data = params[0];
            return WebPostAndroidWorker.doInBackground(url,data);
        }
    }

}
