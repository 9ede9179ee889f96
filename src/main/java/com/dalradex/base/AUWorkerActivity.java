/*
 * Shows a form that either adds an employee or edits one by id, depending on the "addorupdate"
 * intent extra, and saves it on the server. onCreate wires the views: the operator checkbox shows
 * or hides the permission button, and the birthday button opens a date picker. The permission
 * button opens PowerActivity, whose new permission string arrives in onActivityResult. The done
 * item runs slotokay for an add or slotupdate for an edit; both validate the phone and name,
 * encode the fields into one form string and start AUWorkerToServerTask. Its onPostExecute parses
 * the JSON reply, appends or updates a WorkerItem in the cache, and closes with a result code.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.WorkerItem;
import com.dalradex.utils.Power;
import com.dalradex.utils.ProgressDialogUtil;

import org.json.JSONObject;
import org.json.JSONTokener;


public class AUWorkerActivity extends SwyActivity{

    /**
     * True for add mode. It decides the title, which submit method runs, the result code, and
     * whether the reply creates or updates a cached worker.
     */
    private boolean addorupdate = true;
    /**
     * Worker id being edited, taken from the "updateworkerid" extra; it stays -1 in add mode.
     */
    private int _updateworkerid = -1;

    private EditText editphoneText = null;//手机号码
    private CheckBox checkBox = null;//是否操作员，1-是，0-否
    private Button btsetpower = null;//权限设置
    private EditText editpasswordText = null;//登录密码，可以非6位

    private EditText editnameText = null;//名称，真实姓名
    private Spinner spinnersex = null;//性别：0--男，1--女
    private Button birthdayButton = null;//1999-3-20
    private CheckBox stateBox = null;//状态1：正常，0：以后用不上了

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.au_worker);
        Intent intent = this.getIntent();
        addorupdate = intent.getBooleanExtra("addorupdate", true);
        if(!addorupdate){
            _updateworkerid = intent.getIntExtra("updateworkerid", -1);
        }

        if(addorupdate){
            setTitle("添加员工");
        }else{
            setTitle("修改员工");
        }

        ActionBar actionBar = getActionBar();
        int options = actionBar.getDisplayOptions();
        options ^= ActionBar.DISPLAY_HOME_AS_UP;
        // XOR toggles the home-as-up bit, and the mask confines setDisplayOptions to that bit,
        // leaving the other display options as they were.
        actionBar.setDisplayOptions(options, ActionBar.DISPLAY_HOME_AS_UP);

        editphoneText = (EditText)findViewById(R.id.edit_personnelphone);
        editphoneText.setSelectAllOnFocus(true);

        checkBox = (CheckBox)findViewById(R.id.cb_isoperator);

        btsetpower = (Button)findViewById(R.id.bt_setpower);
        btsetpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AUWorkerActivity.this, PowerActivity.class);
                // Passes the current permission string so PowerActivity starts from it. Request
                // code 4096 is matched again in onActivityResult.
                intent.putExtra("power", _power);
                intent.putExtra("name", "");
                startActivityForResult(intent, 4096);
            }
        });
        editpasswordText = (EditText)findViewById(R.id.edit_personnelpassword);
        editpasswordText.setSelectAllOnFocus(true);


        editnameText = (EditText)findViewById(R.id.edit_personnelname);
        editnameText.setSelectAllOnFocus(true);

        // Sex is stored and sent as the spinner position, so the order of R.array.sexarrs must
        // match the stored sex codes.
        ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexarrs));
        sexAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        spinnersex = (Spinner)findViewById(R.id.sp_personnelsex);
        spinnersex.setAdapter(sexAdapter);

        birthdayButton = (Button)findViewById(R.id.btn_choosebirthday);
        stateBox = (CheckBox)findViewById(R.id.cb_gstate);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Permissions are tied to operators, so the button is shown only while the
                // operator box is ticked.
                if(b){
                    btsetpower.setVisibility(View.VISIBLE);
                }else {
                    btsetpower.setVisibility(View.GONE);
                }
            }
        });

        birthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the date in the button text, split on "-", or on 1980-1-1
                // when the text is empty. For example, "1999-3-20" gives y 1999, m 3 and d 20.
                String sb = birthdayButton.getText().toString();
                int y = 1980, m = 1, d = 1;
                if(sb.length() > 0) {
                    String tmp[] = sb.split("-");
                    y = Integer.parseInt(tmp[0]);
                    m = Integer.parseInt(tmp[1]);
                    d = Integer.parseInt(tmp[2]);
                }

                // The dialog is given m - 1 because its months count from 0, while the text stores
                // months counting from 1.
                DatePickerDialog dateDialog = new DatePickerDialog(AUWorkerActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // The month is shifted back up by one, so picking March 20 1999 writes
                        // "1999-3-20", the format the click handler parses.
                        String sday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        birthdayButton.setText(sday);
                    }
                }, y, m - 1, d);

                dateDialog.show();
            }
        });

        // New workers get every permission enabled by default. An edit replaces this with the
        // cached worker's permissions, and PowerActivity can replace it again.
        _power = new Power().enableAll(true).toString();//默认全选

        // Runs after _power has its default so that an edit keeps the worker's stored permissions
        // instead.
        if(!addorupdate){
            readWorkerDetailsForUpdate();
        }
    }

    /**
     * Permission string sent unencoded as the "power" field. It is shared by the setup in
     * onCreate, the PowerActivity result and both submit methods.
     */
    private String _power = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 4099 result for the 4096 request carries new permissions; any other outcome keeps
        // the previous string.
        if (requestCode == 4096 && resultCode == 4099) {
            _power = data.getStringExtra("power");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.donecancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets result code 4097 after an add and 4098 after an edit; the intent carries no extras.
     */
    private void finishThisActivity(){
        hideKeyboard();
        Intent intent = new Intent();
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
        // Home and cancel close without a result, discarding the edits and any permission change.
        if(id == android.R.id.home || id == R.id.cancel_item){
            hideKeyboard();
            finish();
        }else if(id == R.id.done_item){
            if(addorupdate){
                slotokay();
            }else {
                slotupdate();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds and sends an insert request. The phone must be exactly 11 characters and the cleaned
     * name non-empty; otherwise a toast is shown and nothing is sent. Every path returns false,
     * and the menu handler does not use the return value.
     */
    private boolean slotokay() {
        String inphone = editphoneText.getText().toString();
        if(inphone.length() != 11){
            Toast.makeText(AUWorkerActivity.this, "手机号码不对", Toast.LENGTH_LONG).show();
            return false;
        }

        int isoperator = 0;
        if(checkBox.isChecked()){
            isoperator = 1;
        }

        // The password is sent as typed, with no length or content check.
        String password = editpasswordText.getText().toString();

        String inname = editnameText.getText().toString();
        inname = GlobalVar.clearSpecialSymbols(inname);
        if(inname.length() <= 0){
            Toast.makeText(AUWorkerActivity.this, "请输入员工姓名", Toast.LENGTH_LONG).show();
            return false;
        }

        int sex = spinnersex.getSelectedItemPosition();
        String birthday = birthdayButton.getText().toString();
        int state = stateBox.isChecked() ? 1 : 0;

        // Only name and password pass through encodeUtf8; phone, power, birthday and the numbers
        // are inserted as they are. parent is the logged-in phone, and rolenumber and info are
        // sent empty.
        String urlParameter = "code=insert-worker&parent=" + GlobalVar.current_phone +
                "&phone=" + inphone +
                "&rolenumber=" +
                "&isoperator=" + isoperator +
                "&name=" + GlobalVar.encodeUtf8(inname) +
                "&password=" + GlobalVar.encodeUtf8(password) +
                "&power=" + _power +
                "&sex=" + sex +
                "&birthday=" + birthday +
                "&state=" + state +
                "&info=";

        AUWorkerToServerTask a = new AUWorkerToServerTask();
        a.execute(urlParameter);

        return false;
    }

    /**
     * Applies the same checks and fields as slotokay but sends update-worker with workerid instead
     * of parent.
     */
    private boolean slotupdate() {
        String inphone = editphoneText.getText().toString();
        if(inphone.length() != 11){
            Toast.makeText(AUWorkerActivity.this, "手机号码不对", Toast.LENGTH_LONG).show();
            return false;
        }

        int isoperator = 0;
        if(checkBox.isChecked()){
            isoperator = 1;
        }

        String password = editpasswordText.getText().toString();

        String inname = editnameText.getText().toString();
        inname = GlobalVar.clearSpecialSymbols(inname);
        if(inname.length() <= 0){
            Toast.makeText(AUWorkerActivity.this, "请输入员工姓名", Toast.LENGTH_LONG).show();
            return false;
        }

        int sex = spinnersex.getSelectedItemPosition();
        String birthday = birthdayButton.getText().toString();
        int state = stateBox.isChecked() ? 1 : 0;

        String urlParameter = "code=update-worker&workerid=" + _updateworkerid +
                "&phone=" + inphone +
                "&rolenumber=" +
                "&isoperator=" + isoperator +
                "&name=" + GlobalVar.encodeUtf8(inname) +
                "&password=" + GlobalVar.encodeUtf8(password) +
                "&power=" + _power +
                "&sex=" + sex +
                "&birthday=" + birthday +
                "&state=" + state +
                "&info=";

        AUWorkerToServerTask a = new AUWorkerToServerTask();
        a.execute(urlParameter);

        return false;
    }

    /**
     * Fills the form from the cached worker with _updateworkerid. When none is found, the fields
     * keep their layout values and _power keeps the all-enabled default.
     */
    private void readWorkerDetailsForUpdate(){
        WorkerItem item = PlatformFunc.getWorkerItem(_updateworkerid);
        if(item != null){
            editphoneText.setText(item.phone);
            checkBox.setChecked(item.isoperator == 1);
            editpasswordText.setText(item.password);
            editnameText.setText(item.name);
            spinnersex.setSelection(item.sex);
            birthdayButton.setText(item.birthday);
            if(1 == item.isoperator){//是否操作者
                btsetpower.setVisibility(View.VISIBLE);
            }
            stateBox.setChecked(item.state == 1);
            // Replaces the all-enabled default, so an edit resends the stored permissions unless
            // PowerActivity changes them.
            _power = item.power;
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            //隐藏键盘
            if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //服务器任务
    private class AUWorkerToServerTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.showProgressDialog(AUWorkerActivity.this, "正在保存数据...");
        }
        @Override
        protected void onPostExecute(String result) {
            ProgressDialogUtil.dismiss();
            // A null or empty reply shows the failure toast and keeps the activity open.
            if(result == null || result.length() <= 0){
                Toast.makeText(AUWorkerActivity.this, "数据保存失败?", Toast.LENGTH_LONG).show();
            }else{
                try{
                    JSONTokener tokener = new JSONTokener(result);
                    // The reply must be a JSON object containing every key read below. A
                    // non-object reply or any missing key throws, which ends in the failure toast
                    // without touching the cache.
                    JSONObject root = (JSONObject)tokener.nextValue();

                    int id = root.getInt("id");
                    String phone = root.getString("phone");

                    int isoperator = root.getInt("isoperator");
                    String power = root.getString("power");

                    String password = root.getString("password");
                    int type = root.getInt("type");
                    String parent = root.getString("parent");//直接上级

                    String name = root.getString("name");
                    int sex = root.getInt("sex");
                    String birthday = root.getString("birthday");
                    int state = root.getInt("state");
                    String info = root.getString("info");

                    // In add mode, a new item with the server-assigned id is appended to
                    // GlobalVar._workerlist.
                    if(addorupdate){
                        WorkerItem item = new WorkerItem();
                        item.id = id;
                        item.phone = phone;
                        item.isoperator = isoperator;
                        item.power = power;
                        item.password = password;
                        item.type = type;
                        item.parent = parent;
                        item.name = name;
                        item.sex = sex;
                        item.birthday = birthday;
                        item.state = state;
                        item.info = info;

                        GlobalVar._workerlist.add(item);
                    }else{
                        // In edit mode, the cached worker found by _updateworkerid is overwritten
                        // with the values the server returned; the id in the reply is not applied.
                        WorkerItem item = PlatformFunc.getWorkerItem(_updateworkerid);
                        item.phone = phone;
                        item.isoperator = isoperator;
                        item.power = power;
                        item.password = password;
                        item.type = type;
                        item.parent = parent;
                        item.name = name;
                        item.sex = sex;
                        item.birthday = birthday;
                        item.state = state;
                        item.info = info;
                    }

                    // Reached only after the cache has been changed, so the caller gets a result
                    // code only for a saved worker.
                    finishThisActivity();
                }
                catch (Exception e){
                    Toast.makeText(AUWorkerActivity.this, "数据保存失败?", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String urlString = "http://203.0.113.10:8050/tablet-role-worker-page.aspx";
            // params[0] is the form string built by slotokay or slotupdate, posted to the worker
            // page.
            String result = WebPostAndroidWorker.doInBackground(urlString, params[0]);

            return result;
        }
    }
}
