/*
 * Shows three tip amounts, hands the chosen one to WXPayActivity for payment and reports the
 * result. RenewPriceTask fetches five prices and a "usedtodt" time string for the current phone.
 * The first three prices fill the grid, whose positions line up with PAYMONTHS and renewprice.
 * Picking an item, or the default item 1 after loading, calls refreshWillUsedToDt, which sets
 * allpaymoney and paymonths and moves _willdateString forward from the stored time by that item's
 * months. A success result from the payment screen replaces the stored time with the new one and
 * shows a dialog that closes the screen.
 */
package com.dalradex.manager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.wxpay.WXPayActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RewardActivity extends SwyActivity {
    /**
     * Request code passed to WXPayActivity and checked in onActivityResult.
     */
    public static final int     REQUESTCODE_RENEW = 0;
    /**
     * Month counts for grid positions 0, 1 and 2; they use the same index as the first three
     * renewprice entries.
     */
    public static final int[]   PAYMONTHS = new int[]{1, 6, 12};
    /**
     * Filled from the server reply in the order one month, half year, one year, two years, three
     * years; only the first three are offered in the grid.
     */
    private float[]             renewprice = new float[5];
    private GridView            gridView = null;
    private TextView            tv_willpaymoneyTextView = null;
    /**
     * Server time string in yyyy-MM-dd HH:mm:ss form; it stays empty until RenewPriceTask
     * succeeds.
     */
    private String              used_to_dtstring = "";
    private float               allpaymoney = 0F;
    private int                 paymonths = 0;
    private String              _willdateString = null;
    /**
     * Changes only on a grid click, so the position 1 check made after loading leaves it at 0.
     */
    private int                 _position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.reward);
        setTitle("打赏小费");
        
        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        
        gridView = (GridView)findViewById(R.id.gv_months);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Stored so that onActivityResult can recompute from the same choice after a
                // payment.
                _position = pos;
                gridView.setItemChecked(pos, true);
                refreshWillUsedToDt(pos);
            }
        });
        
        tv_willpaymoneyTextView = (TextView)findViewById(R.id.tv_willpaymoney);
        
        Button paybyweixinButton = (Button)findViewById(R.id.bt_paybyweixin);
        paybyweixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays zero until prices load and an item is chosen, so no payment screen opens
                // before then.
                if(allpaymoney > 0) {
                    // Converts yuan to fen by multiplying by 100 and cutting at the decimal point;
                    // for example, 12.5 gives "1250.0" and then "1250".
                    String spay = String.valueOf(allpaymoney * 100);
                    spay = spay.substring(0, spay.indexOf("."));
                    Intent intent = new Intent(RewardActivity.this, WXPayActivity.class);
                    intent.putExtra("paymoney", spay);
                    intent.putExtra("body", "打赏贝多来(" + GlobalVar.current_phone + ")");
                    intent.putExtra("months", paymonths);
                    intent.putExtra("money", allpaymoney);
                    startActivityForResult(intent, REQUESTCODE_RENEW);

                } else {
                    Toast.makeText(RewardActivity.this, "支付金额无效!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        String sparam = "code=get-renew-price&phone=" + GlobalVar.current_phone;
        new RenewPriceTask().execute(new String[]{sparam});
    }
    
    public void refreshWillUsedToDt(int p) {
        // Parsing and formatting use the same pattern, so _willdateString keeps the server
        // string's form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = null;
        try {
            curDate = sdf.parse(used_to_dtstring);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance(Locale.CHINA); // 获得一个日历
        calendar.setTime(curDate);
        // Calendar.add clamps the day to the length of the target month when the start day is past
        // its end.
        calendar.add(Calendar.MONTH, PAYMONTHS[p]);
        _willdateString = sdf.format(calendar.getTime());
        allpaymoney = 0F;
        paymonths = PAYMONTHS[p];
        // For example, p = 2 gives 12 months and renewprice[2], the one-year price.
        allpaymoney = renewprice[p];
        tv_willpaymoneyTextView.setText("小费：" + allpaymoney + " 元");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1048577: payment succeeded, 1048578: payment failed
        if(requestCode == REQUESTCODE_RENEW && 1048577 == resultCode) {
            // The stored end time moves forward so that recomputing with the same position counts
            // from the new time.
            used_to_dtstring = _willdateString;
            refreshWillUsedToDt(_position);

            View easyview = LayoutInflater.from(this).inflate(R.layout.okdlg, null);
            final AlertDialog adDialog = new AlertDialog.Builder(this).
                    setCancelable(false).
                    setView(easyview).
                    create();
            adDialog.setCanceledOnTouchOutside(false);
            adDialog.show();
            // Width comes from a dimension resource and height wraps the content; this is applied
            // to the window after show().
            adDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.okaydialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv_info = (TextView) easyview.findViewById(R.id.tv_okaydlgtitle);
            tv_info.setText("打赏成功，非常感谢");
            Button bt_ok = (Button)easyview.findViewById(R.id.bt_okaydlgok);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the dialog and then this screen; the dialog cannot be cancelled any
                    // other way.
                    adDialog.cancel();
                    RewardActivity.this.finish();
                }
            });

        } else if(requestCode == REQUESTCODE_RENEW && 1048578 == resultCode) {
            // Reads the error text the payment screen returned under "errorstring".
            String errstring = data.getStringExtra("errorstring");
            Toast.makeText(this, "支付失败? " + errstring, Toast.LENGTH_LONG).show();

        } else {
           // Other request or result codes go to the superclass.
           super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    private class RenewPriceTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(RewardActivity.this, "", "正在准备数据，请稍候...");
        }
        @Override
        protected void onPostExecute(String result) {
            // The dialog closes before parsing, so it goes away whatever the reply contains.
            if(dialog != null ) dialog.dismiss();
            try {
                JSONObject jtemp = (JSONObject) new JSONTokener(result).nextValue();
                // A reply whose code is not "success" closes the screen; a reply that is not a
                // JSON object or lacks a field throws, the exception is caught, and the grid is
                // left empty.
                if(jtemp.getString("code").compareTo("success") == 0) {
                    renewprice[0] = (float)jtemp.getDouble("onemonth");
                    renewprice[1] = (float)jtemp.getDouble("halfyear");
                    renewprice[2] = (float)jtemp.getDouble("oneyear");
                    renewprice[3] = (float)jtemp.getDouble("twoyear");
                    renewprice[4] = (float)jtemp.getDouble("threeyear");
                    used_to_dtstring = jtemp.getString("usedtodt");

                    // There are only three labels, matching the three entries in PAYMONTHS.
                    String[] items = new String[] {
                            "打赏" +  GlobalVar.getSmartF(renewprice[0]),
                            "打赏" +  GlobalVar.getSmartF(renewprice[1]),
                            "打赏" +  GlobalVar.getSmartF(renewprice[2]),
                    };
                    ArrayAdapter<String> idadapter = new ArrayAdapter<String>(RewardActivity.this, android.R.layout.simple_list_item_activated_1, items);
                    gridView.setAdapter(idadapter);
                    // Pre-selects the half-year item and computes its amount, so payment works
                    // without a click.
                    gridView.setItemChecked(1, true);
                    refreshWillUsedToDt(1);
                } else {
                    finish();
                }

            } catch (Exception e) {}
        }
        @Override
        protected String doInBackground(String... ps) {
            // Posts the phone parameter; the reply is parsed as a JSON object in onPostExecute.
            return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-renew-page.aspx", ps[0]);
        }
    }
}
