/*
 * Shows a form that either adds a supplier or edits one, depending on the "addorupdate" intent
 * extra, and saves it to the server on a background task. onCreate fills the supplier-type spinner
 * from GlobalVar._stypesItems behind a leading default entry. In edit mode it also hides the
 * opening-debt row and loads the cached SupplierItem into the fields. The done menu item runs
 * slotokay, which validates the fields into the shared _datas map and starts
 * AUSupplierToServerTask. That task's onPostExecute reads _datas back to add or update the cached
 * SupplierItem, then returns the supplier number to the caller through finishThisActivity.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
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
import com.dalradex.structs.SupplierItem;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.ProgressDialogUtil;
import com.dalradex.utils.SimbolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AUSupplierActivity extends SwyActivity {

    /**
     * True for add mode and false for edit mode. It is read once in onCreate and also decides the
     * request code, the result code and how the server reply is interpreted.
     */
    private boolean addorupdate = true;
    /**
     * Supplier-type number to preselect in the spinner. It is only set in add mode, so it stays
     * empty in edit mode.
     */
    private String _typenumber = "";
    /**
     * Number of the supplier being edited. It is used to look up the cached item and is sent as
     * the "number" field of the update request.
     */
    private String _updatenumber = "";
    /**
     * Request fields built by slotokay and read again in onPostExecute, so they must stay
     * unchanged while the task runs.
     */
    private Map<String, String> _datas = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        addorupdate = intent.getBooleanExtra("addorupdate", true);
        if(addorupdate){
            _typenumber = intent.getStringExtra("typenumber");
        }
        else{
            _updatenumber = intent.getStringExtra("number");
        }

        setContentView(R.layout.au_supplier);
        if(addorupdate){
            setTitle("添加供应商");
        }else{
            setTitle("修改供应商");
        }

        ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        // XOR toggles the home-as-up bit, and the mask limits setDisplayOptions to that bit. A bar
        // without the up arrow therefore gets one, and its other display options are left as they
        // were.
        options ^= ActionBar.DISPLAY_HOME_AS_UP;
        actionBar.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP);

        int i;
        // The array has one slot more than the type list because slot 0 holds the default entry,
        // so type i sits at spinner position i + 1.
        String[] data = new String[GlobalVar._stypesItems.size() + 1];
        data[0] = "默认";
        for(i = 0; i < GlobalVar._stypesItems.size(); ++i){
            data[i + 1] = GlobalVar._stypesItems.get(i).name;
        }

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
        typeAdapter.setDropDownViewResource(R.layout.dropdown_stytle);

        Spinner spType = (Spinner)findViewById(R.id.sp_gtype);
        spType.setAdapter(typeAdapter);

        // getSTypeIndex never returns a negative value; with no matching type it returns 0, which
        // selects the default entry.
        int sIndex = getSTypeIndex(_typenumber);
        if(sIndex >= 0){
            spType.setSelection(sIndex);
        }

        // The edit request sends no debt field, so the opening-debt row and its hint are hidden in
        // edit mode.
        if(!addorupdate){
            findViewById(R.id.ll_gdebt).setVisibility(View.GONE);
            findViewById(R.id.tv_debtpromit).setVisibility(View.GONE);
            // Runs after the adapter is set so that the cached supplier's type can be selected in
            // the spinner.
            readCustomerDetailsForUpdate();
        }

    }
    /**
     * Searches GlobalVar._stypesItems linearly by type number and returns the matching spinner
     * position. For example, a match at list index 2 gives 3, and no match or an empty list gives
     * 0, the default entry. stnumber must be non-null because compareTo is called on it.
     */
    private int getSTypeIndex(String stnumber){
        int s = 0;
        for(int i = 0; i < GlobalVar._stypesItems.size(); ++i){
            if(stnumber.compareTo(GlobalVar._stypesItems.get(i).number) == 0){
                s = i + 1;
                break;
            }
        }

        return s;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.donecancel_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hands the supplier number back to the caller under the "number" extra, with result code 4097
     * after an add and 4098 after an edit.
     */
    private void finishThisActivity(String gnumber){
        hideKeyboard();
        Intent intent = new Intent();
        intent.putExtra("number", gnumber);
        if(addorupdate){
            setResult(4097, intent);
        }else{
            setResult(4098, intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        int id = menuItem.getItemId();
        // Home and cancel close without setting a result, so the caller receives no saved
        // supplier.
        if(id == android.R.id.home || id == R.id.cancel_item){
            hideKeyboard();
            finish();
        }
        else if(id == R.id.done_item){
            slotokay();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A parse failure yields 0 instead of an exception. An empty or non-numeric debt field
     * therefore counts as a debt of 0 and passes the negative check in slotokay.
     */
    private float convertToFloat(String str){
        float f = 0;
        try {
            f = Float.parseFloat(str);
        }catch (Exception e){e.printStackTrace();}

        return f;
    }
    /**
     * Validates the form and sends it. If the cleaned name is empty or the opening debt is
     * negative, it shows a toast and returns false. Otherwise it starts the upload and returns
     * true before the server has answered.
     */
    private boolean slotokay(){
        EditText editName = (EditText) findViewById(R.id.edit_gname);
        String gname = editName.getText().toString();
        gname = GlobalVar.clearSpecialSymbols(gname);
        if(gname.length() <= 0){
            Toast.makeText(this, "供应商名称无效", Toast.LENGTH_LONG).show();
            return false;
        }

        //按名称拼音首字符搜索
        String helpcode = SimbolUtils.getFirstSpell(gname);

        Spinner gType = (Spinner)findViewById(R.id.sp_gtype);
        int tpos= gType.getSelectedItemPosition();
        String stypeNumber = "";
        // Position 0 is the default entry and sends an empty type number; position p maps to
        // _stypesItems[p - 1].
        if(tpos > 0){
            stypeNumber = GlobalVar._stypesItems.get(tpos - 1).number;
        }

        EditText editLinkman = (EditText) findViewById(R.id.edit_glinkman);
        String linkman = editLinkman.getText().toString();
        linkman = GlobalVar.clearSpecialSymbols(linkman);

        EditText editPhone = (EditText) findViewById(R.id.edit_glinkphone);
        String linkphone = editPhone.getText().toString();
        linkphone = GlobalVar.clearSpecialSymbols(linkphone);

        EditText editAddress = (EditText) findViewById(R.id.edit_glinkaddress);
        String linkaddress = editAddress.getText().toString();
        linkaddress = GlobalVar.clearSpecialSymbols(linkaddress);

        EditText editBeginDebt = (EditText) findViewById(R.id.edit_gbegindebt);
        String sbegindebt = editBeginDebt.getText().toString();
        float begindebt = convertToFloat(sbegindebt);
        if(begindebt < 0){
            Toast.makeText(this, "期初欠款无效", Toast.LENGTH_LONG).show();
            return false;
        }

        CheckBox cbstate = (CheckBox) findViewById(R.id.cb_gstate);
        int state = cbstate.isChecked() ? 1 : 0;

        EditText editInfo = (EditText) findViewById(R.id.edit_ginfo);
        String info = editInfo.getText().toString();
        info = GlobalVar.clearSpecialSymbols(info);

        // Cleared first so that keys from an earlier attempt, such as a failed save, do not carry
        // into this request.
        _datas.clear();
        if(addorupdate){
            _datas.put("code", "insert-supplier");
        }else {
            _datas.put("code", "update-supplier");
            _datas.put("number", _updatenumber);
        }
        _datas.put("phone", GlobalVar.current_phone);
        _datas.put("name", gname);
        _datas.put("helpcode", helpcode);
        _datas.put("linkman", linkman);
        _datas.put("linkphone", linkphone);
        _datas.put("linkaddress", linkaddress);
        if(addorupdate){
            // The debt is only sent for an add. onPostExecute later parses this formatted string
            // back into the cached item.
            _datas.put("debt", GlobalVar.getF2(begindebt));
        }
        _datas.put("stnumber", stypeNumber);
        _datas.put("state", String.valueOf(state));
        _datas.put("info", info);
        _datas.put("qq", "");
        _datas.put("weixin", "");
        _datas.put("email", "");
        _datas.put("fax", "");
        _datas.put("post", "");
        _datas.put("isdefault", "0");

        AUSupplierToServerTask a = new AUSupplierToServerTask();
        a.execute();

        return true;
    }

    /**
     * Fills the form from the locally cached supplier. When the number is not in the cache, the
     * fields stay empty and the title shows no number.
     */
    private void readCustomerDetailsForUpdate(){
        SupplierItem item = PlatformFunc.getSupplierItem(_updatenumber);
        if(item == null){
            return;
        }

        setTitle("修改供应商 - " + item.number);
        EditText editName = (EditText) findViewById(R.id.edit_gname);
        editName.setText(item.name);

        Spinner gType = (Spinner)findViewById(R.id.sp_gtype);
        // Selects the cached supplier's type, replacing the selection onCreate made from the empty
        // _typenumber.
        int sIndex = getSTypeIndex(item.stnumber);
        if(sIndex >= 0){
            gType.setSelection(sIndex);
        }

        EditText editLinkman = (EditText) findViewById(R.id.edit_glinkman);
        editLinkman.setText(item.linkman);

        EditText editPhone = (EditText) findViewById(R.id.edit_glinkphone);
        editPhone.setText(item.linkphone);

        EditText editAddress = (EditText) findViewById(R.id.edit_glinkaddress);
        editAddress.setText(item.linkaddress);

        EditText editBeginDebt = (EditText) findViewById(R.id.edit_gbegindebt);
        // The debt is written into the hidden field, but slotokay does not send it in edit mode.
        editBeginDebt.setText(String.valueOf(item.debt));

        CheckBox cbstate = (CheckBox) findViewById(R.id.cb_gstate);
        cbstate.setChecked(item.state == 1);

        EditText editInfo = (EditText) findViewById(R.id.edit_ginfo);
        editInfo.setText(item.info);
    }

    /**
     * Hides the keyboard only when a focused view with a window token exists; with no focus this
     * does nothing.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            //隐藏键盘
            if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //服务器任务
    private class AUSupplierToServerTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(AUSupplierActivity.this, "正在保存数据...");
        }
        @Override
        protected void onPostExecute(String result) {
            ProgressDialogUtil.dismiss();
            // An empty reply, which doInBackground also returns after an IOException, counts as a
            // failed save.
            if(result.length() <= 0){
                Toast.makeText(AUSupplierActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
            }else{
                if(addorupdate){
                    // In add mode, any reply containing "error" is treated as a failure. Any other
                    // reply is taken as the supplier number the server generated.
                    if(result.contains("error")){
                        Toast.makeText(AUSupplierActivity.this, "保存失败?" + result, Toast.LENGTH_LONG).show();
                    }else{
                        //添加本地缓存
                        SupplierItem item = new SupplierItem();
                        item.name = _datas.get("name");
                        item.helpcode = _datas.get("helpcode");
                        item.number = result;//服务器端自动生成的，注意返回
                        item.linkman = _datas.get("linkman");
                        item.linkphone = _datas.get("linkphone");
                        item.linkaddress = _datas.get("linkaddress");
                        // Both parses share one try block, so if the debt string fails to parse,
                        // the state is skipped too and keeps its default.
                        try{
                            item.debt = Float.parseFloat(_datas.get("debt"));
                            item.state = Integer.parseInt(_datas.get("state"));
                        }
                        catch (Exception e){e.printStackTrace();}
                        item.stnumber = _datas.get("stnumber");
                        item.info = _datas.get("info");

                        GlobalVar._supplierItems.add(item);
                        finishThisActivity(result);
                    }
                }else {
                    // Edit mode succeeds only on a reply equal to "success". The cached item is
                    // then updated in place with its debt left unchanged, and the activity closes
                    // only if the item is found in the cache.
                    if(result.compareTo("success") == 0){
                        //更新本地缓存
                        SupplierItem item = PlatformFunc.getSupplierItem(_updatenumber);
                        if(item != null){
                            item.name = _datas.get("name");
                            item.helpcode = _datas.get("helpcode");
                            item.linkman = _datas.get("linkman");
                            item.linkphone = _datas.get("linkphone");
                            item.linkaddress = _datas.get("linkaddress");
                            try{ item.state = Integer.parseInt(_datas.get("state"));}
                            catch (Exception e){e.printStackTrace();}
                            item.stnumber = _datas.get("stnumber");
                            item.info = _datas.get("info");

                            finishThisActivity(_updatenumber);
                        }
                    }else{
                        Toast.makeText(AUSupplierActivity.this, "保存失败?" + result, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        @Override
        protected String doInBackground(String... params) {
            String text = "";
            try {
                String url = "http://203.0.113.10:8050/tablet-supplier-page.aspx";
                // Posts the _datas map as the form body. An IOException leaves the empty string,
                // which onPostExecute reports as a failed save.
                text = UploadFiles.post(url, _datas, null);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return text;
        }
    }
}
