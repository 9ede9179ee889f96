/*
 * Shows goods stock filtered by category and a search key, with totals of stock quantity and cost
 * value. onCreate builds radio buttons: two fixed entries plus one per category in
 * GlobalVar._gtypesItems. A category change or a search press calls loadGTypesDatas, which maps
 * the checked id to a category number and swaps in a new GoodsFragment. That fragment scans
 * GlobalVar._goodsItems in an AsyncTask and builds one row view per match. It then sets its list
 * adapter and pushes the sums back through SetStockTotal on the host activity. The query key
 * changes only on search, so switching categories keeps the last searched text.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.GoodsItem;

import java.util.ArrayList;
import java.util.List;

//商品库存
public class GoodsStocksOld extends FragmentActivity {

	private EditText etquerykey = null;
	private RadioGroup radioGroup = null;
	/**
	 * Id of the checked radio button. It starts at -1, so the first check(0) in showGtypeItems
	 * differs from it and triggers a load.
	 */
	private int _currentitemindex = -1;
	/**
	 * Last searched text. An empty key matches every item, because String.contains of an empty
	 * string is true.
	 */
	private String _querykey = "";
	
	private GoodsFragment gfragment = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsstocks);
		setTitle("商品库存");
		
		ActionBar actionBar =getActionBar();  
		// XOR flips the home-as-up bit from its current state, and the mask argument limits the
		// change to that bit.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,  
		        ActionBar.DISPLAY_HOME_AS_UP);
		
		//动态显示
		radioGroup = (RadioGroup) findViewById(R.id.rg_projects);
    	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override  
    		public void onCheckedChanged(RadioGroup group, int checkedId) { 
    			//选中的分类变化时重新加载
    			if(_currentitemindex!=checkedId){
    				_currentitemindex=checkedId;
    				loadGTypesDatas();
    			}
    		}
    	});
    	
    	etquerykey = (EditText) findViewById(R.id.et_querykey);
    	
    	Button btsearchButton = (Button) findViewById(R.id.bt_search);
    	btsearchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The key is read only here, so text typed without pressing search filters
				// nothing.
				_querykey = etquerykey.getText().toString();
				loadGTypesDatas();
			}
		});
    	
    	showGtypeItems();
	}
	
	private void showGtypeItems(){
		// Clearing first keeps ids unique if this runs again. Ids are positional: 0 for all, 1 for
		// default, then 2+i for category i.
		radioGroup.removeAllViews();
		
		createoneradiobutton(0, "全部");
		createoneradiobutton(1, "默认");
		for(int i=0;i<GlobalVar._gtypesItems.size();i++)
			createoneradiobutton(2+i, GlobalVar._gtypesItems.get(i).name);
		
		// check(0) fires the change listener with id 0, which performs the initial load of all
		// goods.
		radioGroup.clearCheck();
		radioGroup.check(0);
	}
	
	private void createoneradiobutton(int idex,String title){
		RadioButton radioButton = (RadioButton) LayoutInflater.from(GoodsStocksOld.this)
				.inflate(R.layout.radiobutton, null);
		// The id doubles as the category selector read back in loadGTypesDatas, so it must stay
		// equal to the button's position.
		radioButton.setId(idex);
		radioButton.setText(title);

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);
		radioGroup.addView(radioButton, params);
	}
	
	private void loadGTypesDatas(){
		Log.d("loadgtypesdatas", "now load : " + _currentitemindex);	

		// Example: id 3 picks _gtypesItems.get(1).number. Id 1 yields an empty number, which the
		// fragment matches only against goods whose gtnumber is exactly empty. Id 0 or below
		// yields the marker "all", which disables the category test.
		String gtnumber = "";
		if( _currentitemindex==1 )
			gtnumber = "";
		else if( _currentitemindex>1 )
			gtnumber = GlobalVar._gtypesItems.get(_currentitemindex-2).number;
		else
			gtnumber = "all";

		// A fresh fragment per load starts with no rows and zero totals, so sums never carry over
		// from a previous filter.
		gfragment = GoodsFragment.newInstance(gtnumber, _querykey);
		
		FragmentManager fm = getSupportFragmentManager(); 
		FragmentTransaction ft = fm.beginTransaction(); //开启Fragment事务   
		// replace removes the previous fragment; once it is detached, its task finds getActivity()
		// null and leaves the totals alone.
		ft.replace(R.id.contentfragment, gfragment);  //使用当前Fragment替代contentfragment的控件  
		ft.commit();
		
		// Zeroes the displayed totals until the new fragment's task reports its own sums.
		SetStockTotal(0.0f, 0.0f);
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		    switch (item.getItemId()) {  
		    case android.R.id.home:  
		    	finish();  
		    break;  
		}  
		return super.onOptionsItemSelected(item);  
	} 
	
	@Override  
	protected void onDestroy() {
	    super.onDestroy(); 
	} 
	
	public void SetStockTotal(float totalstock,float totalmoney){
		TextView tvtotal = (TextView) findViewById(R.id.tv_total);
		// Both values are formatted for display by GlobalVar.getSmartF.
		tvtotal.setText("库存总量："+GlobalVar.getSmartF(totalstock)+"；库存总金额："+GlobalVar.getSmartF(totalmoney));
	}

	public static class GoodsFragment extends ListFragment {
		
		/**
		 * The filter travels in the arguments Bundle, so it is still available if the framework
		 * recreates the fragment.
		 */
		static GoodsFragment newInstance(String gtnumber,String querykey) {
			GoodsFragment gFragment = new GoodsFragment();
			
			Bundle args = new Bundle();
			args.putString("gtypenumber", gtnumber);
			args.putString("querykey", querykey);
			gFragment.setArguments(args);
			
			return gFragment;
		}

		private LayoutInflater factory = null;
		
		private String gtypenumber = "";
		private String querykey = "";
		/**
		 * Row views are built ahead of time; the adapter hands them out directly, one view per
		 * matching item.
		 */
		private List<View> m_jxcList = new ArrayList<View>();
		private JxcBaseAdapter adapter = null;

		/**
		 * Running sums of stock, and of stock times cost price, over the matched items.
		 */
		private float m_totalstock = 0.0f;
		private float m_totalmoney = 0.0f;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			gtypenumber = getArguments() != null ? getArguments().getString("gtypenumber") : "";
			querykey = getArguments() != null ? getArguments().getString("querykey") : "";
		}
		
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			factory = LayoutInflater.from(getActivity());   
			
			// Rows are filled asynchronously. The ListFragment's default view has no adapter until
			// onPostExecute sets one.
			new LoadGoodsTask().execute();
			
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
		//添加一条显示数据
		private void appendThisGItem(GoodsItem goodsitem){
			
			View view = factory.inflate(R.layout.three_value_aligen, null);
			// The item number is stored as the row's tag so a row can be traced back to its goods
			// item.
			view.setTag(goodsitem.number);
			
			TextView tvnumberString = (TextView) view.findViewById(R.id.tv_content1);
			tvnumberString.setText(goodsitem.barcode);
			TextView tvnameString = (TextView) view.findViewById(R.id.tv_content2);
			tvnameString.setText(goodsitem.name+";"+goodsitem.format);
			TextView tvcontent3View = (TextView) view.findViewById(R.id.tv_content3);
			tvcontent3View.setText(GlobalVar.getSmartF(goodsitem.stock));
			
			//状态不正常，显示为红色
			if(1!=goodsitem.state){
				tvnumberString.setTextColor(0xffff0000);
				tvnameString.setTextColor(0xffff0000);
				tvcontent3View.setTextColor(0xffff0000);
			}
			
			m_jxcList.add(view);
		}
		
		private class LoadGoodsTask extends AsyncTask<String, Void, String>{

			@Override    
		    protected String doInBackground(String... params) {  
				
				// The "all" marker skips the category comparison; otherwise an item's gtnumber
				// must equal gtypenumber. In both branches the query key may appear in the name,
				// barcode or help code.
				if(gtypenumber.compareTo("all")==0){
					for(int i=0;i<GlobalVar._goodsItems.size();i++){
						GoodsItem goodsitem = GlobalVar._goodsItems.get(i);
						if( goodsitem.name.contains(querykey)
								|| goodsitem.barcode.contains(querykey)
								|| goodsitem.helpcode.contains(querykey)){
							appendThisGItem(goodsitem);	
							
							//累加库存数量和金额
							m_totalstock += goodsitem.stock;
							// Money is based on cost price: stock 3 at cost 2.5 adds 7.5 to
							// m_totalmoney.
							m_totalmoney += goodsitem.stock*goodsitem.cost_price;					
						}
					}
				}else{
					for(int i=0;i<GlobalVar._goodsItems.size();i++){
						GoodsItem goodsitem = GlobalVar._goodsItems.get(i);
						if( gtypenumber.compareTo(goodsitem.gtnumber)==0
								&& (goodsitem.name.contains(querykey)
										|| goodsitem.barcode.contains(querykey)
										|| goodsitem.helpcode.contains(querykey)) ){
							appendThisGItem(goodsitem);	
							
							//累加库存数量和金额
							m_totalstock += goodsitem.stock;
							m_totalmoney += goodsitem.stock*goodsitem.cost_price;					
						}
					}
				}

		        return "okay";    
		    }   
		    
		    @Override    
		    protected void onPostExecute(String result) {  
		    	// doInBackground always returns "okay"; a fragment already replaced or left has no host.
		    	if(result.compareTo("okay")==0 && getActivity()!=null){
		    		// The adapter is set only after every row is built, so the list appears
		    		// complete at once.
		    		adapter = new JxcBaseAdapter();
		    		setListAdapter(adapter);	
		    		
		    		((GoodsStocksOld)getActivity()).SetStockTotal(m_totalstock, m_totalmoney);
		    	}
		    	
		    	Log.d("LoadGoodsTask", "onPostExecute");
		    }
		}

		// ListView 的适配器  
	    private class JxcBaseAdapter extends BaseAdapter {  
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
	            // The position serves as the id, since rows carry no other key here.
	            return position;  
	        }   
	           
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {   
	  
	            // convertView is not reused, because every row already exists in m_jxcList.
	            View view=m_jxcList.get(position);  
	            return view;  
	        }   
	    }
	}   
}
