/*
 * Runs one screen that either adds a customer or edits an existing one, chosen by the
 * "addorupdate" intent extra, and sends the form to a server as key/value pairs. onCreate fills a
 * customer-type spinner from GlobalVar._ctypesItems and, in edit mode, prefills the fields from
 * the locally cached customer. Pressing done runs slotokay, which validates the fields, fills
 * _datas and starts AUCustomerToServerTask. The task posts _datas in the background, then updates
 * the cached customer list and returns the customer number to the caller through
 * finishThisActivity.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.structs.CustomerItem;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.ProgressDialogUtil;
import com.dalradex.utils.SimbolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AUCustomerActivity extends SwyActivity {
    /**
     * True means add mode and false means edit mode; it decides which intent extra is read, which
     * title is shown, which request code is sent and which result code is returned.
     */
    private  boolean addorupdate = true;
    /**
     * Customer-type number to preselect in add mode; it stays empty in edit mode, so getCTypeIndex
     * gives the default entry until the cached customer's type replaces it.
     */
    private String _typenumber = "";
    private String _updatenumber = "";
    /**
     * Shared by slotokay, which fills it, the background post, which sends it, and onPostExecute,
     * which copies the saved values back into the cached CustomerItem.
     */
    private Map<String,String> _datas = new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        addorupdate = intent.getBooleanExtra("addorupdate",true);
        if (addorupdate) {
            _typenumber = intent.getStringExtra("typenumber");
        } else {
            _updatenumber = intent.getStringExtra("number");
        }
        setContentView(R.layout.au_customer);
        if (addorupdate) {
            setTitle("添加客户");
        } else {
            setTitle("修改客户");
        }
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the home-as-up bit, and XOR with the current options flips
        // that bit from its present state.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        // The adapter has one more slot than there are types because index 0 is the default entry,
        // so the type at list index i appears at spinner position i+1.
        String[] items = new String[GlobalVar._ctypesItems.size() + 1];
        items[0] = "默认";
        for (int i = 0; i < GlobalVar._ctypesItems.size(); i ++) {
            items[i+1] = GlobalVar._ctypesItems.get(i).name;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        Spinner spinner = (Spinner) findViewById(R.id.sp_gtype);
        spinner.setAdapter(adapter);
        int selidx = getCTypeIndex(_typenumber);
        if (selidx >= 0) {
            spinner.setSelection(selidx);
        }
        // In edit mode the opening-debt input and its hint are hidden, and slotokay sends no debt
        // value for an update.
        if (!addorupdate) {
            View layout = findViewById(R.id.ll_gdebt);
            layout.setVisibility(View.GONE);
            View tv = findViewById(R.id.tv_debtpromit);
            tv.setVisibility(View.GONE);
        }
        if (!addorupdate) {
            readCustomerDetailsForUpdate();
        }
    }

    /**
     * Maps a customer-type number to its spinner position. A match at list index 2 returns 3. A
     * number that matches nothing returns 0, the default entry, so the result is never negative.
     * The number must not be null because compareTo is called on it.
     */
    private int getCTypeIndex(String number) {
        int idx = 0;
        for (int i = 0; i < GlobalVar._ctypesItems.size(); i ++) {
            if (number.compareTo(GlobalVar._ctypesItems.get(i).number) == 0) {
                idx = i + 1;    //first is default
                break;
            }
        }
        return idx;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.donecancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * The caller gets the customer number with a different result code for add and for update, so
     * it can tell which kind of save finished.
     */
    private void finishThisActivity(String number) {
        hideKeyboard();
        Intent result = new Intent();
        result.putExtra("number", number);
        if (addorupdate) {
            setResult(4097, result);
        } else {
            setResult(4098, result);
        }
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Cancel and the home button close the screen without setting a result.
        if (id == android.R.id.home || id == R.id.cancel_item) {
            hideKeyboard();
            finish();
        } else if (id == R.id.done_item) {
            // The screen stays open after done, and only a successful server reply closes it
            // through finishThisActivity.
            slotokay();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Any text that fails to parse, including an empty field, gives 0, so a blank opening debt
     * passes the negative check as 0.
     */
    private float convertToFloat(String input)
    {
        float value = 0f;
        try {
            value = Float.parseFloat(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    private boolean slotokay() {
        EditText et = (EditText) findViewById(R.id.edit_gname);
        String name = GlobalVar.clearSpecialSymbols(et.getText().toString());
        if (name.length() <= 0) {
            Toast.makeText(this, "客户名称无效", Toast.LENGTH_LONG).show();
            return false;
        }
        String helpcode = SimbolUtils.getFirstSpell(name);

        Spinner sp = (Spinner) findViewById(R.id.sp_gtype);
        int selidx = sp.getSelectedItemPosition();
        String ctypenumber = "";
        // Position 0, the default entry, sends an empty type number, and position k sends the
        // number of _ctypesItems entry k-1.
        if (selidx > 0) {
            ctypenumber = GlobalVar._ctypesItems.get(selidx - 1).number;
        }
        et = (EditText) findViewById(R.id.edit_glinkman);
        String linkman = GlobalVar.clearSpecialSymbols(et.getText().toString());

        et = (EditText) findViewById(R.id.edit_glinkphone);
        String linkphone = GlobalVar.clearSpecialSymbols(et.getText().toString());

        et = (EditText) findViewById(R.id.edit_glinkaddress);
        String linkaddress = GlobalVar.clearSpecialSymbols(et.getText().toString());

        et = (EditText) findViewById(R.id.edit_gbegindebt);
        float begindebt = convertToFloat(et.getText().toString());
        // Only negative values are rejected, so "abc" or "" becomes 0 and is accepted.
        if (begindebt < 0) {
            Toast.makeText(this, "期初欠款无效", Toast.LENGTH_LONG).show();
            return false;
        }
        CheckBox cb = (CheckBox) findViewById(R.id.cb_gstate);
        boolean valid = cb.isChecked();
        int state = 0;
        if (valid) {
            state = 1;
        }
        et = (EditText) findViewById(R.id.edit_ginfo);
        String info = GlobalVar.clearSpecialSymbols(et.getText().toString());

        // Clearing first drops keys left from an earlier attempt, such as a debt key, so each
        // request holds only this attempt's fields.
        _datas.clear();
        if (addorupdate) {  //add
            _datas.put("code","insert-customer");
        } else {        //update
            _datas.put("code","update-customer");
            _datas.put("number",_updatenumber);
        }
        _datas.put("phone",GlobalVar.current_phone);
        _datas.put("name",name);
        _datas.put("helpcode",helpcode);
        _datas.put("linkman",linkman);
        _datas.put("linkphone",linkphone);
        _datas.put("linkaddress",linkaddress);
        if(addorupdate) {
            // getF2 formats the float before it is stored as a string, and onPostExecute parses
            // this same string back into ci.debt for the new cached customer.
            _datas.put("debt", GlobalVar.getF2(begindebt));
        }
        _datas.put("ctnumber",ctypenumber);
        _datas.put("state",String.valueOf(state));
        _datas.put("info",info);
        _datas.put("qq","");
        _datas.put("weixin","");
        _datas.put("email","");
        _datas.put("fax","");
        _datas.put("post","");
        _datas.put("isdefault","0");
        AUCustomerToServerTask task = new AUCustomerToServerTask();
        task.execute();
        return true;
    }

    /**
     * The data comes from the local customer cache through PlatformFunc, not from the server. If
     * no customer with that number is found, the form stays empty and the add/edit title is kept.
     */
    private void readCustomerDetailsForUpdate() {
        CustomerItem ci = PlatformFunc.getCustomerItem(_updatenumber);
        if (ci != null) {
            setTitle("修改客户 - " + ci.number);
            EditText et = (EditText) findViewById(R.id.edit_gname);
            et.setText(ci.name);
            Spinner sp = (Spinner) findViewById(R.id.sp_gtype);
            int idx = getCTypeIndex(ci.ctnumber);
            if (idx >= 0) {
                sp.setSelection(idx);
            }
            et = (EditText) findViewById(R.id.edit_glinkman);
            et.setText(ci.linkman);
            et = (EditText) findViewById(R.id.edit_glinkphone);
            et.setText(ci.linkphone);
            et = (EditText) findViewById(R.id.edit_glinkaddress);
            et.setText(ci.linkaddress);
            et = (EditText) findViewById(R.id.edit_gbegindebt);
            et.setText(String.valueOf(ci.debt));
            CheckBox cb = (CheckBox) findViewById(R.id.cb_gstate);
            cb.setChecked(ci.state == 1);

            et = (EditText) findViewById(R.id.edit_ginfo);
            et.setText(ci.info);
        }
    }
    private void hideKeyboard()
    {
        InputMethodManager imm  = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding only goes ahead when a view has focus and is attached to a window, so a screen
        // with no focused view does not fail here.
        if(imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private class AUCustomerToServerTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(AUCustomerActivity.this,"正在保存数据...");
        }
        @Override
        protected void onPostExecute(String result) {
            ProgressDialogUtil.dismiss();
            // An empty result covers both an empty reply and the IOException path in
            // doInBackground, and both show the short generic failure message.
            if (result.length() > 0) {
                if (addorupdate) {
                    // In add mode any non-empty reply without "error" is taken as the new
                    // customer's number and becomes ci.number and the returned extra.
                    if (result.contains("error")) {
                        Toast.makeText(AUCustomerActivity.this, "保存失败?" + result, Toast.LENGTH_LONG).show();
                    }
                    else {
                        CustomerItem ci = new CustomerItem();
                        ci.name = _datas.get("name");
                        ci.helpcode = _datas.get("helpcode");
                        ci.number = result;
                        ci.linkman = _datas.get("linkman");
                        ci.linkphone = _datas.get("linkphone");
                        ci.linkaddress = _datas.get("linkaddress");
                        // The debt and state are parsed in one try block, so if the debt string
                        // fails to parse, state is not set and keeps the CustomerItem default.
                        try {
                            ci.debt = Float.parseFloat(_datas.get("debt"));
                            ci.state = Integer.parseInt(_datas.get("state"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ci.ctnumber = _datas.get("ctnumber");
                        ci.info = _datas.get("info");
                        //add into GlobalVar
                        GlobalVar._customerItems.add(ci);
                        finishThisActivity(result);
                    }
                } else {
                    // Edit mode counts only an exact "success" reply as saved, and any other
                    // non-empty reply is shown in the failure toast.
                    if (result.compareTo("success") == 0) {
                        CustomerItem ci = PlatformFunc.getCustomerItem(_updatenumber);
                        // The cached item is changed in place and its debt is left as it was. If
                        // the customer is no longer cached, nothing is updated, no message is
                        // shown and the screen stays open.
                        if (ci != null) {
                            ci.name = _datas.get("name");
                            ci.helpcode = _datas.get("helpcode");
                            ci.linkman = _datas.get("linkman");
                            ci.linkphone = _datas.get("linkphone");
                            ci.linkaddress = _datas.get("linkaddress");
                            try {
                                ci.state = Integer.parseInt(_datas.get("state"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ci.ctnumber = _datas.get("ctnumber");
                            ci.info = _datas.get("info");
                            finishThisActivity(_updatenumber);
                        }
                    } else {
                        Toast.makeText(AUCustomerActivity.this, "保存失败?" + result, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(AUCustomerActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Sends every entry of _datas as the form. The third argument is null, and nothing
                // else is passed with the request.
                result = UploadFiles.post("http://203.0.113.60:8050/tablet-customer-page.aspx", _datas, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
