/*
 * Lists suppliers from the shared in-memory cache, filtered by a supplier type chosen with radio
 * buttons and by a search key, and lets the user add, edit, view or delete them. The activity
 * builds one radio button per type, and each selection or search replaces the content area with a
 * new SupplierFragment carrying the type number and key as arguments. The fragment filters
 * GlobalVar._supplierItems into pre-inflated row views tagged with the supplier number, and that
 * tag links a row back to its supplier for clicks, refreshes and deletes. Edits run in
 * AUSupplierActivity under request code 4096, and its result codes decide whether a row is
 * appended or refreshed in place. Deletes post to the server and, on success, remove the supplier
 * from both the cache and the list.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.STypeItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class SupplierManage extends SwyFragmentActivity {
    private EditText etquerykey=null;
    private RadioGroup radioGroup=null;
    /**
     * Checked radio id of the current view; -1 means no selection has been loaded yet, so the next
     * check of any id counts as a change and triggers a load.
     */
    private int  _currentitemindex=-1;
    private String _querykey="";
    private SupplierFragment sfragment=null;
    /**
     * Concatenated type names taken at creation, compared in onRestart to spot type changes made
     * in SuppTypeActivity.
     */
    private String stypenamesold="";
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suppliermanage);
        setTitle("供应商管理");
        ActionBar actionbar = getActionBar();
        int displayOpsions = actionbar.getDisplayOptions();
        // XOR flips the home-as-up bit of the current options, and the mask passed next limits the
        // update to that bit alone.
        displayOpsions = displayOpsions ^ ActionBar.DISPLAY_HOME_AS_UP ;
        actionbar.setDisplayOptions( displayOpsions , ActionBar.DISPLAY_HOME_AS_UP );
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(R.layout.button);
        Button bt = (Button) findViewById(R.id.button);
        bt.setText("供应商分类");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent(SupplierManage.this, SuppTypeActivity.class);
                startActivity(intent);
            }
        });
        radioGroup=(RadioGroup) findViewById(R.id.rg_projects);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Guards against reloading the fragment when the same id is reported again.
                if(_currentitemindex!=checkedId){
                    _currentitemindex=checkedId;
                    loadSTypesDatas();
                }
            }});
        etquerykey= (EditText)findViewById(R.id.et_querykey);
        Button bsearch=(Button)findViewById(R.id.bt_search);
        bsearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                _querykey=etquerykey.getText().toString();
                loadSTypesDatas();
            }
        });

        // Checking id 0 inside showStypeItems fires the listener, so this also performs the first
        // load with the all-types filter.
        showStypeItems();
        stypenamesold=getStypeNameStr();
    }
    /**
     * Radio ids double as filter indexes: 0 is all suppliers, 1 is the default (empty) type, and
     * id i+2 is _stypesItems entry i.
     */
    private void showStypeItems(){
        radioGroup.removeAllViews();
        createoneradiobutton(0,"全部");
        createoneradiobutton(1,"默认");
        for(int i=0;i< GlobalVar._stypesItems.size();i++){
            createoneradiobutton(i+2, GlobalVar._stypesItems.get(i).name);
        }
        radioGroup.clearCheck();
        radioGroup.check(0);
    }
    private void createoneradiobutton(int id,String text){
        LayoutInflater factory = LayoutInflater.from(this);
        RadioButton rb=(RadioButton)factory.inflate(R.layout.radiobutton,null);
        rb.setId(id);
        rb.setText(text);
        RadioGroup.LayoutParams lp=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
        radioGroup.addView(rb,lp);
    }
    /**
     * Maps the checked id to a type number: -1 or 0 give "all", 1 gives the empty number, and for
     * example id 3 gives _stypesItems.get(1).number.
     */
    private void loadSTypesDatas() {
        Log.d("loadgtypesdatas","now load : "+_currentitemindex);
        String typenumber="all";
        if(_currentitemindex==1){
            typenumber="";
        } else if(_currentitemindex>1) {
            typenumber=GlobalVar._stypesItems.get(_currentitemindex-2).number;
        }
        // A fresh fragment is built on every reload; it reads its type and key from the arguments,
        // and the reference is kept so the menu's add action reaches the visible list.
        sfragment= SupplierFragment.newInstance(typenumber,_querykey);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentfragment, sfragment);
        // Allows the replace to run even after the activity state has been saved, without the
        // exception a plain commit would raise.
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        // Relies on the add entry being the first item of add_menu.
        MenuItem itemadd=menu.getItem(0);
        itemadd.setTitle("添加供应商");
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Finishes the activity, then still falls through to the superclass result.
        if (id == android.R.id.home) {
            this.finish();
        }
        else if(id==R.id.addtion_item){
            // Before the first load no fragment exists, so the add action is ignored.
            if(sfragment!=null) {
                sfragment.addNewSupplier();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        // If any type was renamed, added or removed, the buttons are rebuilt; resetting the index
        // first makes the new check of id 0 reload the list.
        String stname=getStypeNameStr();
        if(stname.compareTo(stypenamesold)!=0){
            _currentitemindex=-1;
            showStypeItems();
            stypenamesold=stname;
        }
    }
    /**
     * Plain concatenation of names in list order, used only as a change marker.
     */
    private String getStypeNameStr(){
        StringBuilder shash=new StringBuilder();
        for(STypeItem item: GlobalVar._stypesItems){
            shash.append(item.name);
        }
        return shash.toString();
    }
    public static class SupplierFragment extends ListFragment {
        private LayoutInflater factory = null;
        private String stypenumber = "";
        private String querykey="";
        /**
         * Pre-built row views in display order, each tagged with its supplier number; the adapter
         * serves these views directly.
         */
        private List<View> m_jxcList = new ArrayList<View>();
        private JxcBaseAdapter adapter = null;

        static SupplierFragment newInstance(String number,String key) {
            SupplierFragment fragment = new SupplierFragment();
            Bundle args = new Bundle();
            args.putString("stypenumber", number);
            args.putString("querykey", key);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            stypenumber = (getArguments() != null ? getArguments().getString("stypenumber") : "");
            querykey=(getArguments() != null ? getArguments().getString("querykey") : "");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            factory = LayoutInflater.from(getActivity());
            // Loading starts when the view is created; the task fills m_jxcList and attaches the
            // adapter once it finishes.
            new LoadSupplierTask().execute();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The tag set in appendThisSItem holds the supplier number; a null lookup defers to
            // the default click handling.
            final SupplierItem citem = PlatformFunc.getSupplierItem(v.getTag().toString());
            if (citem != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(citem.name)
                        .setItems(R.array.customermanage, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Menu positions follow the customermanage array: 0 edits, 1
                                    // deletes after confirmation, 2 shows details.
                                    case 0:
                                        Intent intent = new Intent(getActivity(), AUSupplierActivity.class);
                                        // false opens the editor in update mode for the given
                                        // number; the result comes back through onActivityResult
                                        // with request code 4096.
                                        intent.putExtra("addorupdate", false);
                                        intent.putExtra("number", citem.number);
                                        startActivityForResult(intent, 4096);
                                        break;
                                    case 1:
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("你是否确定删除 ["+citem.name+"] 此供应商?")
                                                .setPositiveButton(R.string.delete,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialogdel, int whichdel) {
                                                                //to del
                                                                new DelSupplierFromServerTask(citem.number).execute();
                                                            }
                                                        }).setNegativeButton(R.string.cancel, null)
                                                .create().show();
                                        break;
                                    case 2:
                                        ShowDetail(citem);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create().show();
            } else {
                super.onListItemClick(l, v, position, id);
            }
        }

        public void addNewSupplier() {
            Intent intent = new Intent(getActivity(), AUSupplierActivity.class);
            intent.putExtra("addorupdate", true);
            // "all" is a filter marker, not a real type, so a new supplier added from that view
            // gets no preset type.
            if(stypenumber.compareTo("all")==0) {
                intent.putExtra("typenumber", "");
            } else {
                intent.putExtra("typenumber", stypenumber);
            }
            startActivityForResult(intent, 4096);
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            //有修改才刷新
            if (requestCode == 4096 && resultCode == 4097) {
                String snumber=data.getStringExtra("number");
                SupplierItem citem=PlatformFunc.getSupplierItem(snumber);
                if(citem!=null) {
                    boolean found=true;
                    // In a filtered view only suppliers whose type number matches get a row, e.g.
                    // a view for type "A" ignores a supplier saved under "B"; the all-types view
                    // accepts any.
                    if(stypenumber.compareTo("all")!=0&&citem.stnumber.compareTo(stypenumber)!=0){
                        found=false;
                    }
                    if(found) {
                        appendThisSItem(citem);
                        if(adapter!=null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (requestCode == 4096 && resultCode == 4098) {
                String snumber=data.getStringExtra("number");
                SupplierItem citem=PlatformFunc.getSupplierItem(snumber);
                if(citem!=null) {
                    refreshThisSItem(citem);
                    if(adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        private class LoadSupplierTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String result) {
                // doInBackground always returns "okay", so the filtering itself runs on the UI
                // thread here.
                if (result.compareTo("okay") == 0) {
                    if(stypenumber.compareTo("all")==0){
                        for(int i=0;i< GlobalVar._supplierItems.size();i++){
                            SupplierItem citem= GlobalVar._supplierItems.get(i);
                            // contains("") is true, so an empty search key keeps every supplier;
                            // otherwise the key may match the name or the help code.
                            if(citem.name.contains(querykey)||citem.helpcode.contains(querykey)) {
                                appendThisSItem(citem);
                            }
                        }
                    } else {
                        for(int i=0;i< GlobalVar._supplierItems.size();i++){
                            SupplierItem citem= GlobalVar._supplierItems.get(i);
                            // Same name/help-code test as above, restricted to suppliers whose
                            // stnumber equals this view's type; the default view uses "" and
                            // matches suppliers with an empty type number.
                            if(stypenumber.compareTo(citem.stnumber)==0&&
                                    (citem.name.contains(querykey)||citem.helpcode.contains(querykey))){
                                appendThisSItem(citem);
                            }
                        }
                    }
                    // The adapter is attached only after m_jxcList is filled, so the list first
                    // appears complete.
                    adapter = new SupplierFragment.JxcBaseAdapter();
                    setListAdapter(adapter);
                }

                Log.d("LoadGoodsTask", "onPostExecute");
            }

            @Override
            protected String doInBackground(String... urls) {
                return "okay";
            }
        }

        /**
         * Sends one delete request for a supplier number and applies the outcome to the cache and
         * the list.
         */
        private class DelSupplierFromServerTask extends AsyncTask<Void, Void,String> {
            private String _snumber="";
            public DelSupplierFromServerTask(String snumber){
                _snumber=snumber;
            }
            @Override
            protected void onPreExecute() {
                ProgressDialogUtil.showProgressDialog(getActivity(),
                        "正在删除数据...");
            }
            @Override
            protected void onPostExecute(String result) {
                ProgressDialogUtil.dismiss();
                // A null or empty reply is treated as a failed request; "success" removes the
                // supplier; any other reply is taken to mean the supplier is still referenced.
                if(result==null||result.isEmpty()){
                    // getActivity() is checked because the fragment may have been detached while
                    // the request was running.
                    if(getActivity()!=null) Toast.makeText(getActivity(),"数据删除失败?",Toast.LENGTH_SHORT).show();
                } else if(result.compareTo("success") == 0) {
                    SupplierItem citem=PlatformFunc.getSupplierItem(_snumber);
                    if(citem!=null) {
                        GlobalVar._supplierItems.remove(citem);
                        //to del from listview
                        for(View v:m_jxcList){
                            // Stops right after removing the row, since continuing the for-each
                            // after a removal would throw ConcurrentModificationException.
                            if(v.getTag().toString().compareTo(_snumber)==0){
                                m_jxcList.remove(v);
                                break;
                            }
                        }
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if(getActivity()!=null) Toast.makeText(getActivity(),"此数据有引用，不能删除!",Toast.LENGTH_LONG).show();
                }
            }
            @Override
            protected String doInBackground(Void... params) {
                String url = "http://203.0.113.10:8050/tablet-supplier-page.aspx";
                // The server reply is returned unchanged and interpreted in onPostExecute.
                String para = "code=delete-supplier&phone=" + GlobalVar.current_phone + "&number="+_snumber;
                return WebPostAndroidWorker.doInBackground(url,para);
            }
        }

        /**
         * Inflates one three-column row (number, name, contact) and appends it to m_jxcList;
         * callers must notify the adapter themselves once it exists.
         */
        private void appendThisSItem(SupplierItem citem) {
            View view = factory.inflate(R.layout.three_value_aligen, null);
            view.setTag(citem.number);
            TextView tv1 = (TextView) view.findViewById(R.id.tv_content1);
            tv1.setText(citem.number);
            TextView tv2 = (TextView) view.findViewById(R.id.tv_content2);
            tv2.setText(citem.name);
            TextView tv3 = (TextView) view.findViewById(R.id.tv_content3);
            tv3.setText(citem.linkman);
            // Any state other than 1 shows the row in red, matching the disabled label used in
            // ShowDetail.
            if(1!=citem.state){
                tv1.setTextColor(0xffff0000);
                tv2.setTextColor(0xffff0000);
                tv3.setTextColor(0xffff0000);
            }
            m_jxcList.add(view);
        }

        /**
         * Finds the row by its number tag and rewrites its text; if no row matches, nothing
         * changes.
         */
        private void refreshThisSItem(SupplierItem citem) {
            for (View view : m_jxcList) {
                if(view.getTag().toString().compareTo(citem.number)!=0){
                    continue;
                }
                TextView tv1 = (TextView) view.findViewById(R.id.tv_content1);
                tv1.setText(citem.number);
                TextView tv2 = (TextView) view.findViewById(R.id.tv_content2);
                tv2.setText(citem.name);
                TextView tv3 = (TextView) view.findViewById(R.id.tv_content3);
                tv3.setText(citem.linkman);
                // White is set explicitly so a supplier switched back to state 1 loses the red of
                // an earlier refresh.
                int showcolor=0xffffffff;
                if(1!=citem.state){
                    showcolor=0xffff0000;
                }
                tv1.setTextColor(showcolor);
                tv2.setTextColor(showcolor);
                tv3.setTextColor(showcolor);
                break;
            }
        }
        private void ShowDetail(SupplierItem citem){
            StringBuilder strbuilder = new StringBuilder();
            strbuilder.append("供应商名称：" + citem.name + "\n");
            strbuilder.append("供应商编号：" + citem.number+ "\n");
            // A type number with no matching type item, including the empty one, is shown as the
            // default type.
            STypeItem sttypeItem=PlatformFunc.getSTypeItem(citem.stnumber);

            strbuilder.append("供应商分类："+(sttypeItem==null?"默认":sttypeItem.name) + "\n");
            strbuilder.append("联系人：" + citem.linkman+ "\n");
            strbuilder.append("联系电话：" + citem.linkphone+ "\n");
            strbuilder.append("联系地址：" + citem.linkaddress+ "\n");
            strbuilder.append("\n");
            strbuilder.append("QQ：" + citem.qq+ "\n");
            strbuilder.append("微信：" + citem.weixin+ "\n");
            strbuilder.append("邮箱：" + citem.email+ "\n");
            strbuilder.append("传真：" + citem.fax+ "\n");
            strbuilder.append("邮编：" + citem.post+ "\n");
            strbuilder.append("\n");
            strbuilder.append("供应商状态：" +(1==citem.state?"启用":"停用")+ "\n");
            strbuilder.append("备注：" + citem.info + "\n");
            new AlertDialog.Builder(getActivity())
                    .setTitle("供应商信息")
                    .setMessage(strbuilder.toString())
                    .setNegativeButton(R.string.cancel, null).create()
                    .show();
        }
        /**
         * Returns the stored views themselves and ignores convertView, so each supplier keeps its
         * own view and the tags used for lookups stay attached.
         */
        private class JxcBaseAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return m_jxcList.size();
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getItem(int arg0) {
                return m_jxcList.get(arg0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return m_jxcList.get(position);
            }
        }
    }
}
