/*
 * Lists the supplier categories held in GlobalVar._stypesItems and lets the user add, rename or
 * delete them through a web endpoint. namelist copies the category names in the same order, so an
 * index into namelist is also an index into the shared list. A row tap opens an edit/delete menu,
 * and the menu's add item opens a name prompt. Each action runs an AsyncTask that posts a form
 * body; on a successful reply it changes the shared list and rebuilds namelist through
 * loadCustTypesDatas. The request runs on the AsyncTask worker thread, while the progress dialog
 * and list updates run on the UI thread.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalradex.alipush.SwyListActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.STypeItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;

public class SuppTypeActivity extends SwyListActivity {
	private ArrayAdapter<String> mAdapter = null;
	/**
	 * Backing list of the adapter; it is refilled in place so the adapter keeps seeing the same
	 * list object.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("供应商分类");
		ActionBar actbar = getActionBar();
		int th = actbar.getDisplayOptions()^android.app.ActionBar.DISPLAY_HOME_AS_UP;
		actbar.setDisplayOptions(th, android.app.ActionBar.DISPLAY_HOME_AS_UP);		
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,namelist);
		setListAdapter(mAdapter);
		ListView lv=getListView();		
		lv.setTextFilterEnabled(true);
		// The adapter must already exist here, since loadCustTypesDatas notifies it after filling
		// the list.
		loadCustTypesDatas();
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// With text filtering on, the clicked position may belong to a filtered view, so
            	// the name is mapped back to its index in namelist and thus in _stypesItems; if
            	// two categories share a name, the first one is chosen.
            	final int currentposition = namelist.indexOf(parent.getItemAtPosition(position));
            	AlertDialog dlg = new AlertDialog.Builder(SuppTypeActivity.this)
                .setItems(R.array.show_delete_update3,new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
                        if(which==0){//修改信息
                        	updateOneItem(currentposition);
                        }else if(1==which) {//删除分类
                        	deleteOneItem(currentposition);
                        }
    				}
    			}).create();
            	dlg.show();		            	
            }
        });				
	}
	
	private void updateOneItem(int p){
		// p indexes the shared list directly, relying on namelist mirroring its order.
		final STypeItem gtitem = GlobalVar._stypesItems.get(p);		
		final EditText et = new EditText(this);
		et.setText(gtitem.name);		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入分类名称")
		    .setView(et)
		    .setIcon(R.drawable.android_edit)
		    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String input = et.getText().toString();
					// The cleaned name is sent only if it is non-empty; otherwise the dialog
					// closes without any request.
					String s = GlobalVar.clearSpecialSymbols(input);
					if(!s.isEmpty()){
						new UpdateTypeToServerTask(gtitem.number,s).execute();
					}
				}
			})
		    .setNegativeButton("取消", null)		       
			.setCancelable(false) 
			.show();
	}
	
	private void deleteOneItem(int p){
		// The item supplies the number sent to the server, and namelist supplies the name shown in
		// the confirmation title.
		final STypeItem gtitem = GlobalVar._stypesItems.get(p);
		AlertDialog dlg = new AlertDialog.Builder(SuppTypeActivity.this)
        .setTitle("你是否确定删除 [" + namelist.get(p) + "] 此分类?")
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				new DelTypeServerTask(gtitem.number).execute();				
			}
		})				
		.setNegativeButton(R.string.cancel,null).create();
    	dlg.show();	
	}
	
	/**
	 * Rebuilds namelist from the shared list in order and refreshes the adapter; every task calls
	 * it after changing the shared list.
	 */
	private void loadCustTypesDatas() {
		namelist.clear();
		for(int i=0; i<GlobalVar._stypesItems.size(); i++){
			String str = GlobalVar._stypesItems.get(i).name;
			namelist.add(str);
        }
		mAdapter.notifyDataSetChanged();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_menu, menu);
		// The first item of the shared add menu is retitled for this screen.
		MenuItem mi = menu.getItem(0);
		mi.setTitle("添加分类");
    	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        switch(id){
        case android.R.id.home:
        	finish();
        	break;
        case R.id.addtion_item:
        	final EditText et = new EditText(this);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("请输入分类名称")
    		    .setView(et)
    		    .setIcon(R.drawable.a_content_new2)
    		    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					final String input = et.getText().toString();
    					String s = GlobalVar.clearSpecialSymbols(input);
    					if(!s.isEmpty()){
    						new InsertTypeToServerTask(s).execute();
    					}
    				}
    			})
    		    .setNegativeButton("取消", null)		       
    			.setCancelable(false) 
    			.show();
        	// Returns true after opening the prompt, so the add item never reaches super.
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }	
	
	/**
	 * Renames one category: it posts the category's number and new name, and only a reply of
	 * exactly "success" changes the local name.
	 */
	private class UpdateTypeToServerTask extends AsyncTask<String, Void, String>{
		private String _number="";
		private String _name="";
		
		public UpdateTypeToServerTask(String number, String name){
			_number=number;
			_name = name;
		}
		
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SuppTypeActivity.this, "正在保存数据...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// compareTo returning 0 means the reply is exactly "success"; null or any other text
			// shows the failure toast and leaves the local name unchanged.
			if(result!=null && result.compareTo("success")==0){
				STypeItem item = PlatformFunc.getSTypeItem(_number);
				item.name = _name;
				loadCustTypesDatas();
			}else{
				Toast.makeText(SuppTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}			
		}

		@Override
		protected String doInBackground(String... unParsed) {
			String url = "http://203.0.113.10:8050/tablet-supplier-page.aspx";
			// Only the name goes through encodeUtf8; phone and number are placed in the form body
			// as they are.
			return WebPostAndroidWorker.doInBackground(url, "code=update-suppliertype&phone=" + GlobalVar.current_phone
					+ "&number=" + _number + "&name=" + GlobalVar.encodeUtf8(_name));
		}		
	}
	
	private class InsertTypeToServerTask extends AsyncTask<String, Void, String>{
		private String _name="";
		
		public InsertTypeToServerTask(String name){			
			_name = name;
		}
		
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SuppTypeActivity.this, "正在保存数据...");
		}
		
		@Override
		protected void onPostExecute(String number) {
			ProgressDialogUtil.dismiss();			
			// A non-empty reply is taken as the server-assigned number of the new category; a null
			// or empty reply counts as failure.
			if(number!=null && !number.isEmpty()){
				STypeItem item = new STypeItem();
				item.name = _name;
				item.number = number;
				// New categories get parentid -1 and empty info, and are appended at the end of
				// the shared list, so they show last.
				item.parentid=-1;
				item.info = "";
				GlobalVar._stypesItems.add(item);
				loadCustTypesDatas();
			}else{
				Toast.makeText(SuppTypeActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}			
		}

		@Override
		protected String doInBackground(String... unParsed) {
			String url = "http://203.0.113.10:8050/tablet-supplier-page.aspx";
			String ret = WebPostAndroidWorker.doInBackground(url, "code=insert-suppliertype&phone=" + GlobalVar.current_phone
					+ "&name=" + GlobalVar.encodeUtf8(_name));
			return ret; 
		}
	}	
	
	private class DelTypeServerTask extends AsyncTask<String, Void, String>{
		private String _number="";
		
		public DelTypeServerTask(String number){
			_number=number;
		}
		
		@Override
		protected void onPreExecute() {
			ProgressDialogUtil.showProgressDialog(SuppTypeActivity.this, "正在删除数据...");
		}
		
		@Override
		protected void onPostExecute(String result) {
			ProgressDialogUtil.dismiss();
			// Deletion checks with contains rather than an exact match. A reply containing "quote"
			// means suppliers still reference the category, which is reported with a long toast.
			if( result!=null && result.contains("success")){	
				STypeItem item = PlatformFunc.getSTypeItem(_number);
				// The shared list changes only if the number is still found there, but the names
				// are rebuilt either way.
				if(item!=null){
					GlobalVar._stypesItems.remove(item);
				}
				loadCustTypesDatas();
			}else if(result!=null && result.contains("quote")){
				Toast.makeText(SuppTypeActivity.this,"此分类有引用，请先删除其下的所有供应商!", Toast.LENGTH_LONG).show();					
			}else{
				Toast.makeText(SuppTypeActivity.this, "数据删除失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... unParsed) {
			String url = "http://203.0.113.10:8050/tablet-supplier-page.aspx";
			return WebPostAndroidWorker.doInBackground(url, "code=delete-suppliertype&phone=" + GlobalVar.current_phone
					+ "&number=" + _number);
		}		
	}
}
