/*
 * Lists customers for browsing and managing them, filtered by category and a search key. The
 * activity builds one radio button per category from GlobalVar._ctypesItems, with ids 0 for all, 1
 * for default and list index + 2 for each category. Each selection or search swaps in a new
 * CustomerFragment built from a category number and a key. The fragment filters the shared
 * GlobalVar._customerItems into prebuilt row views tagged with the customer number; that tag links
 * taps, edits and server-side deletes back to the row. On restart, the category buttons are
 * rebuilt if the category names changed.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.dalradex.structs.CTypeItem;
import com.dalradex.structs.CustomerItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerManage extends SwyFragmentActivity{
	private EditText etquerykey = null;
	
    private RadioGroup radioGroup  = null;  //分类列表
    /**
     * Only changes of this index trigger a reload, so setting it to -1 forces the next selection
     * to reload even if the same button is chosen again.
     */
    private int _currentitemindex = -1;  //当前的位置,0 是全部，1 是默认，其它为分类位置+2
    
    private String _querykey = "";
    private CustomerFragment cfragment = null;
    
    /**
     * Concatenated category names taken when the buttons were last built, compared in onRestart to
     * detect edits made in CustTypeActivity.
     */
    private String ctypenamesold = "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermanage);
		
		setTitle("客户管理");
    	
    	ActionBar actionBar = getActionBar();
    	// Passing the inverted current options with the HOME_AS_UP mask flips only that bit, so
    	// home-as-up is switched on if it was off.
    	actionBar.setDisplayOptions(~actionBar.getDisplayOptions(), ActionBar.DISPLAY_HOME_AS_UP);  //切换home按钮是否有效
        actionBar.setDisplayShowTitleEnabled(true);  //标题是否显示
        
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.button);
    	Button buttonSetting = (Button)findViewById(R.id.button);
    	buttonSetting.setText("客户分类");
    	buttonSetting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CustomerManage.this, CustTypeActivity.class);
	    		startActivity(it);
			}});
		
		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Also filters out the -1 callback that clearCheck delivers while the buttons are
				// rebuilt in onRestart.
				if(_currentitemindex != checkedId){
					_currentitemindex = checkedId; //所以，0 是 all~~~
					loadCTypesDatas();
				}
			}
		}); 
		
		etquerykey = (EditText)findViewById(R.id.et_querykey);
		Button bt_search = (Button)findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The key is read only when the button is pressed, so typing alone does not change
				// the list.
				_querykey = etquerykey.getText().toString();
				loadCTypesDatas();
			}});
		
		// Selecting button 0 here fires the listener and loads the first fragment, so the list is
		// never shown before a category is picked.
		showCtypeItems();
		ctypenamesold = getCtypeNameStr();
	}
	
	private void showCtypeItems(){
		radioGroup.removeAllViews();
		
		// Ids 0 and 1 are fixed, so a category at list index i gets id i+2; loadCTypesDatas
		// reverses this mapping.
		createoneradiobutton(0,"全部");
		createoneradiobutton(1, "默认");
		
		for(int i=0; i<GlobalVar._ctypesItems.size(); i++)
			createoneradiobutton(i+2, GlobalVar._ctypesItems.get(i).name);
		
		// Clearing first means check(0) is a real change even if 0 was checked before, so the
		// listener fires.
		radioGroup.clearCheck();
		radioGroup.check(0);  //默认选中全部
	}
	
	private void createoneradiobutton(int id, String text){
		RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radiobutton, null);
		radioButton.setId(id);
		radioButton.setText(text);
		RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, rprms);
	}
	

	private void loadCTypesDatas(){
		Log.d("loadgtypesdatas", "now load : "+_currentitemindex);
		// Maps the radio id to a category filter: 1 gives "" (default), 0 or -1 gives "all", and 4
		// gives the number of _ctypesItems.get(2).
		String ctypenumber = _currentitemindex == 1 ? "": (_currentitemindex > 1 ? GlobalVar._ctypesItems.get(_currentitemindex-2).number:"all");
		// A fresh fragment is built on every reload, and cfragment is kept so the add menu item
		// can reach the visible one.
		cfragment = CustomerFragment.newInstance(ctypenumber, _querykey);
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    transaction.replace(R.id.contentfragment, 
	    		cfragment);
	    // Allows the swap even after state was saved, such as when a listener fires late.
	    transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Shows the filtered customers as a list and handles edit, delete and detail actions on each
	 * row; its filter comes only from the bundle arguments.
	 */
	public static class CustomerFragment extends ListFragment {
	    private LayoutInflater factory = null;
	    private String ctypenumber = "";
	    private String querykey = "";
	    /**
	     * Holds fully built row views; the adapter returns them directly, so rows are never
	     * recycled.
	     */
	    private List<View> m_jxcList = new ArrayList<View>();
	    static CustomerFragment newInstance(String type, String key) {
	    	CustomerFragment fragment = new CustomerFragment();
	        Bundle args = new Bundle();
	        args.putString("ctypenumber", type);
	        args.putString("querykey", key);
	        fragment.setArguments(args);
	        return fragment;
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        ctypenumber = getArguments() != null ? getArguments().getString("ctypenumber"):"";
	        querykey = getArguments() != null ? getArguments().getString("querykey"):"";
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        factory = LayoutInflater.from(getActivity());
	        // Rows are filled in onPostExecute, after the empty list view from super is already in
	        // place.
	        new LoadCustomerTask().execute();
	        return super.onCreateView(inflater, container, savedInstanceState);
	    }
	    
	    private JxcBaseAdapter adapter = null;
	    private class JxcBaseAdapter extends BaseAdapter{
	    	@Override
	    	public int getCount() {
	    		return m_jxcList.size();
	    	}
	    	@Override
	    	public View getItem(int position) {
	    		return m_jxcList.get(position);
	    	}
	    	@Override
	    	public long getItemId(int position) {
	    		return position;
	    	}
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		// Ignores convertView and returns the stored view, so each row keeps its own view
	    		// and tag.
	    		return m_jxcList.get(position);
	    	}
	    }
	    
	    
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The tag set in appendThisCItem holds the customer number, so every row must come
			// from that method.
			final String jxcnumber = v.getTag().toString();
			final CustomerItem citem = PlatformFunc.getCustomerItem(jxcnumber);
			if(citem != null){
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(citem.name)
			    	.setItems(R.array.customermanage,
			    			new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                        // Choices map to the entries of R.array.customermanage: 0
			                        // opens AUCustomerActivity in update mode, 1 asks before
			                        // deleting on the server, 2 shows details.
			                        switch (which) {
			                        case 0:
			                        {
			                        	Intent it = new Intent(CustomerFragment.this.getActivity(), AUCustomerActivity.class);
										it.putExtra("addorupdate", false);
										it.putExtra("number", citem.number);
										// The result comes back to this fragment's
										// onActivityResult under request code 4096.
										startActivityForResult(it, 4096);
			                        	break;
			                        }
			                        case 1://删除
			                        {
			        	    			AlertDialog dlg = new AlertDialog.Builder(getActivity())
			        	    			.setTitle("你是否确定删除 ["+citem.name+"] 此客户?")
			        	    			.setPositiveButton(R.string.delete ,
			        	    			new DialogInterface.OnClickListener() {
			        	    				public void onClick(DialogInterface dialog, int whichButton) {
			        	    					//从服务器中删除客户数据，并且从列表中去掉
			        	    					new DelCustomerFromServerTask(citem.number).execute();
			        	    				}})
			        	    			.setNegativeButton(R.string.cancel, null)
			        	    			.create();
			        	    			dlg.show();
			                        	break;
			                        }
			                        case 2://查看
			                        {
			                        	ShowDetail(citem);
			                        	break;
			                        }
			                        default:
			                        	break;
			                        }
			                    }
			                }
			            ).create();
			        	dialog.show();
			        }else{
			        	super.onListItemClick(l, v, position, id);
			    }
		}
		
		private class LoadCustomerTask extends AsyncTask<String, Void, String>{
			@Override
			protected void onPostExecute(String result) {
				// doInBackground does no work and always returns "okay", so the filtering here
				// runs on the UI thread against the shared global list.
				if(result.compareTo("okay") == 0){
					if(ctypenumber.compareTo("all") == 0){
		                for(int i=0; i<GlobalVar._customerItems.size(); i++){
		                	CustomerItem citem = GlobalVar._customerItems.get(i);
		                	// An empty querykey matches every customer, because contains("") is
		                	// true.
		                	if(citem.name.contains(querykey) || citem.helpcode.contains(querykey))
		                		appendThisCItem(citem);
		                }
					}else{
		                for(int i=0; i<GlobalVar._customerItems.size(); i++){
		                	CustomerItem citem = GlobalVar._customerItems.get(i);
		                	// With ctypenumber "" only customers whose ctnumber is also "" match,
		                	// which is the default group.
		                	if(ctypenumber.compareTo(citem.ctnumber) == 0){
			                	if(citem.name.contains(querykey) || citem.helpcode.contains(querykey))
			                		appendThisCItem(citem);
		                	}
		                }
					}
					// The adapter is set only after all rows are appended, so the list appears
					// complete.
					adapter = new JxcBaseAdapter();
					setListAdapter(adapter);
                }	
				Log.d("LoadGoodsTask" , "onPostExecute");
			}

			@Override
			protected String doInBackground(String... params) {
				return "okay";
			}
		}
	
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Result 4097 appends the returned customer only if it fits the current filter; it is
	    	// not checked against querykey.
	    	if(requestCode== 4096 && resultCode == 4097){
	    		String cinumber = data.getStringExtra("number");
	    		CustomerItem citem = PlatformFunc.getCustomerItem(cinumber);
	    		if(citem != null && (ctypenumber.compareTo("all") == 0 || citem.ctnumber.compareTo(ctypenumber) == 0)){
	    			appendThisCItem(citem);
	    			if(adapter != null) adapter.notifyDataSetChanged();
	    		}
	    	}else if(requestCode== 4096 && resultCode == 4098){
	    		String cinumber = data.getStringExtra("number");
	    		CustomerItem citem = PlatformFunc.getCustomerItem(cinumber);
	    		if(citem != null){ //不管类别一不一样，都需要refresh一下
	    			refreshThisCItem(citem);
		    		if(adapter != null) adapter.notifyDataSetChanged();
	    		}
	    	}
		    
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    public void addNewCustomer(){
			Intent it = new Intent(getActivity(), AUCustomerActivity.class);
			it.putExtra("addorupdate", true); //add new one.
			// The "all" filter is sent as an empty type number, so the new customer's type is left
			// to AUCustomerActivity.
			if(ctypenumber.compareTo("all") == 0)
				it.putExtra("typenumber", "");
			else
				it.putExtra("typenumber", ctypenumber);
			startActivityForResult(it, 4096);
	    }
	    
	    private class DelCustomerFromServerTask extends AsyncTask<Void, Void, String>{
	    	private String _cnumber = "";
	    	public DelCustomerFromServerTask(String cnumber){
	    		_cnumber = cnumber;
	    	}
	    	@Override
			protected void onPreExecute() {
				ProgressDialogUtil.showProgressDialog(getActivity(), "正在删除数据...");
			}
	    	
			@Override
			protected void onPostExecute(String result) {
				ProgressDialogUtil.dismiss();
				if(result != null && !result.isEmpty()){
					// Only the exact reply "success" removes the customer from both the global
					// list and the rows.
					if(result.compareTo("success") == 0){ //list移除此数据
						CustomerItem cItem = PlatformFunc.getCustomerItem(_cnumber);
						if(cItem != null){
							GlobalVar._customerItems.remove(cItem);
							for(View v:m_jxcList){
								if(v.getTag().toString().compareTo(_cnumber) == 0){
									// Breaking right after the removal stops the for-each loop
									// before its iterator can see the changed list.
									m_jxcList.remove(v);
									break;
								}
							}
							if(adapter != null) adapter.notifyDataSetChanged();
						}
					}else{
						// Any other non-empty reply is taken to mean the customer is still
						// referenced and cannot be deleted.
						if(getActivity() != null) Toast.makeText(getActivity(), "此数据有引用，不能删除!", Toast.LENGTH_LONG).show();
					}
				}else{
					// A null or empty reply is reported as a failed delete.
					if(getActivity() != null) Toast.makeText(getActivity(), "数据删除失败?", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected String doInBackground(Void... params) {
	    		// Builds a form-encoded body that names the delete action, the logged-in phone and
	    		// the customer number.
	    		String codeString = "code=delete-customer";
	    		codeString += ("&phone=" + GlobalVar.current_phone);
	    		codeString += ("&number=" + _cnumber);
	    		return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-customer-page.aspx" , codeString);
			}
	    }
	    
	    private void appendThisCItem(CustomerItem citem){
	    	View view_list_values = factory.inflate(R.layout.three_value_aligen, null);
	    	view_list_values.setTag(citem.number);//把编号打入Tag
			
			TextView textcontent1 = (TextView)view_list_values.findViewById(R.id.tv_content1);
			textcontent1.setText(citem.number);
			TextView textcontent2 = (TextView)view_list_values.findViewById(R.id.tv_content2);
			textcontent2.setText(citem.name);
			TextView textcontent3 = (TextView)view_list_values.findViewById(R.id.tv_content3);
			textcontent3.setText(citem.linkman);
			
			// Customers whose state is not 1 (disabled) are drawn in red; others keep the layout's
			// default colour.
			if(1 != citem.state){
				textcontent1.setTextColor(Color.RED);
				textcontent2.setTextColor(Color.RED);
				textcontent3.setTextColor(Color.RED);
			}
			
			m_jxcList.add(view_list_values);
	    }
	    
	    private void refreshThisCItem(CustomerItem citem){
			for(View view:m_jxcList){  //Tag 中是客户编号
				if(view.getTag().toString().compareTo(citem.number) != 0) continue;
				
				TextView textcontent1 = (TextView)view.findViewById(R.id.tv_content1);
				textcontent1.setText(citem.number);
				TextView textcontent2 = (TextView)view.findViewById(R.id.tv_content2);
				textcontent2.setText(citem.name);
				TextView textcontent3 = (TextView)view.findViewById(R.id.tv_content3);
				textcontent3.setText(citem.linkman);
				
				// Sets white explicitly, because a reused row may still be red from an earlier
				// disabled state.
				int _color = (1 == citem.state) ? Color.WHITE:Color.RED;
				textcontent1.setTextColor(_color);
				textcontent2.setTextColor(_color);
				textcontent3.setTextColor(_color);
				break;
			}
		}
	    
	    private void ShowDetail(CustomerItem citem){
	    	StringBuilder builder = new StringBuilder();
	    	builder.append("客户名称："+citem.name+"\n");
	    	builder.append("客户编号："+citem.number+"\n");
	    	
	    	CTypeItem typeItem = PlatformFunc.getCTypeItem(citem.ctnumber);
	    	// A customer with no matching category is shown as the default category.
	    	builder.append("客户分类："+(typeItem == null?"默认":typeItem.name)+"\n");
	    	builder.append("联系人："+citem.linkman+"\n");
	    	builder.append("联系电话："+citem.linkphone+"\n");
	    	builder.append("联系地址："+citem.linkaddress+"\n");
	    	builder.append("\n");
	    	builder.append("QQ："+citem.qq+"\n");
	    	builder.append("微信："+citem.weixin+"\n");
	    	builder.append("邮箱："+citem.email+"\n");
	    	builder.append("传真："+citem.fax+"\n");
	    	builder.append("邮编："+citem.post+"\n");
	    	
	    	builder.append("\n");
	    	// State 1 is shown as enabled, any other value as disabled.
	    	builder.append("客户状态：").append((citem.state==1) ? "启用":"停用").append("\n");
	    	builder.append("备注："+citem.info+"\n");
	    	
	    	AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("客户信息")
			.setMessage(builder.toString())
			.setNegativeButton(R.string.cancel, null)
			.create();
	    	dialog.show();
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        // The first item of add_menu is relabelled for adding a customer; its id is
        // R.id.addtion_item.
        menu.getItem(0).setTitle("添加客户");
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home finishes the activity, but the call still falls through to super.
		if(id == android.R.id.home) finish();
		else if(id == R.id.addtion_item){
			// Before any category is selected there is no fragment and the item does nothing.
			if(cfragment != null)
				cfragment.addNewCustomer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		String ctypenamesnew = getCtypeNameStr();
		if(ctypenamesnew.compareTo(ctypenamesold) != 0){ //发生了修改，需要重新加载下
			// Reset so the rebuilt buttons' check(0) reloads the list even if button 0 was already
			// selected.
			_currentitemindex = -1;
			showCtypeItems();
			ctypenamesold = ctypenamesnew;
		}
	}
	
	private String getCtypeNameStr(){
		StringBuilder builder = new StringBuilder();
		// Names are joined with no separator, so the string changes whenever a name is added,
		// removed, renamed or reordered.
		for(CTypeItem type:GlobalVar._ctypesItems) builder.append(type.name);
		return builder.toString();
	}
}
