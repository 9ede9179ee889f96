package com.dalradex.base;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.alipush.SwyFragmentActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.WorkerItem;

import java.util.ArrayList;
import java.util.List;

public class WorkersManage extends SwyFragmentActivity{
	private EditText etquerykey = null;
    private String _querykey = "";
    private WorkerFragment wfragment = null;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customermanage);
		
		setTitle("员工管理");
    	
    	ActionBar actionBar = getActionBar();
    	actionBar.setDisplayOptions(~actionBar.getDisplayOptions(), ActionBar.DISPLAY_HOME_AS_UP);  //切换home按钮是否有效
        actionBar.setDisplayShowTitleEnabled(true);  //标题是否显示
		
		findViewById(R.id.rg_projects).setVisibility(View.GONE);  //员工没有分类
		
		etquerykey = (EditText)findViewById(R.id.et_querykey);
		Button bt_search = (Button)findViewById(R.id.bt_search);
		bt_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				_querykey = etquerykey.getText().toString();
				loadWorkersDatas();
			}});
		
		loadWorkersDatas();
	}

	private void loadWorkersDatas(){
		wfragment = WorkerFragment.newInstance(_querykey);
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    transaction.replace(R.id.contentfragment, wfragment);
	    transaction.commitAllowingStateLoss();
	}
	
	public static class WorkerFragment extends ListFragment {
	    private String querykey = "";
	    private List<View> m_jxcList = new ArrayList<View>();
	    static WorkerFragment newInstance(String key) {
	    	WorkerFragment fragment = new WorkerFragment();
	        Bundle args = new Bundle();
	        args.putString("querykey", key);
	        fragment.setArguments(args);
	        return fragment;
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        querykey = getArguments() != null ? getArguments().getString("querykey"):"";
	    }
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        showWorkers();
	        setListAdapter(adapter);
	        return super.onCreateView(inflater, container, savedInstanceState);
	    }
	    
	    private JxcBaseAdapter adapter = new JxcBaseAdapter();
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
	    		return m_jxcList.get(position);
	    	}
	    }
	    
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Intent it = new Intent(getActivity(), AUWorkerActivity.class);
			it.putExtra("addorupdate", false);
			it.putExtra("updateworkerid", (Integer)v.getTag());
			startActivityForResult(it, 4096);
		}
	
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	if(requestCode== 4096 && (resultCode == 4097 || resultCode == 4098)){
	    		showWorkers();  //添加或修改后重新显示列表
	    		adapter.notifyDataSetChanged();
	    	}
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    public void addNewWorker(){
			Intent it = new Intent(getActivity(), AUWorkerActivity.class);
			it.putExtra("addorupdate", true); //add new one.
			startActivityForResult(it, 4096);
	    }
	    
	    private void showWorkers(){
	    	m_jxcList.clear();
	    	for(WorkerItem item : GlobalVar._workerlist){
	    		if(item.name.contains(querykey) || item.phone.contains(querykey))
	    			appendThisWItem(item);
	    	}
	    }
	    
	    private void appendThisWItem(WorkerItem item){
	    	View view_list_values = LayoutInflater.from(getActivity()).inflate(R.layout.three_value_aligen, null);
	    	view_list_values.setTag(item.id);//把员工编号打入Tag
			
			TextView textcontent1 = (TextView)view_list_values.findViewById(R.id.tv_content1);
			textcontent1.setText(item.name);
			TextView textcontent2 = (TextView)view_list_values.findViewById(R.id.tv_content2);
			textcontent2.setText(item.phone);
			TextView textcontent3 = (TextView)view_list_values.findViewById(R.id.tv_content3);
			textcontent3.setText(item.isoperator == 1 ? "操作员" : "");
			
			if(1 != item.state){
				textcontent1.setTextColor(Color.RED);
				textcontent2.setTextColor(Color.RED);
				textcontent3.setTextColor(Color.RED);
			}
			
			m_jxcList.add(view_list_values);
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        menu.getItem(0).setTitle("添加员工");
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home) finish();
		else if(id == R.id.addtion_item){
			if(wfragment != null)
				wfragment.addNewWorker();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
