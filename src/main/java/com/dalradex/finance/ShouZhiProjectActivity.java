/*
 * Manages two lists of named income and expense entries, each with a server id. It loads both
 * lists at startup, shows their names in two ListViews, and lets the user add, rename or delete an
 * entry through dialogs. Each confirmed change runs an AsyncTask that posts a form-encoded
 * request. The shared inItems and outItems lists change only after the server reply counts as a
 * success, and then the matching ListView is rebuilt from them. The isIn flag picks between the
 * two lists in every task and selects which request code is sent.
 */
package com.dalradex.finance;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.query.PublicQuery;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.ShouzhiItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShouZhiProjectActivity extends SwyActivity {

	private ListView listView1=null;
	private ListView listView2=null;
	
	/**
	 * Income entries. Row order in listView1 equals the order of this list, because
	 * showInSubjectList copies the names in index order, so a clicked row position indexes it
	 * directly.
	 */
	private List<ShouzhiItem> inItems=new ArrayList<ShouzhiItem>();
	/**
	 * Expense entries, kept in step with listView2 the same way.
	 */
	private List<ShouzhiItem> outItems=new ArrayList<ShouzhiItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shouzhiprojects);
		setTitle("收支项目管理");
		
		// The XOR flips the current DISPLAY_HOME_AS_UP bit, and the mask limits the change to that
		// bit. A bar that starts without the up arrow gains one, and presses on it reach
		// onOptionsItemSelected as android.R.id.home.
		final ActionBar actionBar2 = this.getActionBar();
		actionBar2.setDisplayOptions(actionBar2.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

		
		listView1=(ListView)findViewById(R.id.listview1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				
				// Choice 0 of the menu renames and choice 1 deletes; any other index is ignored.
				new AlertDialog.Builder(ShouZhiProjectActivity.this)
				.setItems(R.array.show_delete_update3, new DialogInterface.OnClickListener() 
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(0==which)
						{//修改
							updateInOneItem(position);
						}
                        else if(1==which)
                        {//删除
                        	deleteInOneItem(position);
                        }
					}

				})
				.create().show();
			}
			
		});
		
		listView2=(ListView)findViewById(R.id.listview2);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				
				// Same menu as for listView1, but it acts on outItems through the expense
				// variants.
				new AlertDialog.Builder(ShouZhiProjectActivity.this)
				.setItems(R.array.show_delete_update3, new DialogInterface.OnClickListener() 
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(0==which)
						{//修改
							updateOutOneItem(position);
						}
                        else if(1==which)
                        {//删除
                        	deleteOutOneItem(position);
                        }
					}

				})
				.create().show();
			}
			
		});
		

		Button btadd1=(Button)findViewById(R.id.bt_add1);
		btadd1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddNewInProject();
			}
		});

		Button btadd2=(Button)findViewById(R.id.bt_add2);
		btadd2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddNewOutProject();
			}
		});
		
		// Started after all listeners are set. Until it completes, both lists are empty and no
		// adapter is attached, so taps show nothing.
		new QueryProjectsTask().execute();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button and the back key both set result code 4099 with an empty Intent before
        // finishing, so the caller sees the same result either way.
        if (id == android.R.id.home) {
    		Intent data=new Intent();
    		this.setResult(4099, data);
        	this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	public void onBackPressed()
    {
		Intent data=new Intent();
		this.setResult(4099, data);
    	this.finish();
    }
    
    private void showInSubjectList()
    {
    	// Rebuilds a fresh adapter from the current list on every call; an empty list yields an
    	// empty ListView.
    	String[] array=new String[inItems.size()];
    	for(int i=0; i<inItems.size(); i++)
    	{
    		array[i]=inItems.get(i).name;
    	}

        ArrayAdapter adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);
        listView1.setAdapter(adapter);
    }
    
    private void showOutSubjectList()
    {
    	String[] array=new String[outItems.size()];
    	for(int i=0; i<outItems.size(); i++)
    	{
    		array[i]=outItems.get(i).name;
    	}

        ArrayAdapter adapter =new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);
        listView2.setAdapter(adapter);
    }
    
    private void updateInOneItem(int index)
    {//收入项目名称修改
        // The item is captured when the dialog opens, and its id rather than the row position goes
        // to the server, so the request still targets the same entry.
        final ShouzhiItem gtitem=inItems.get(index);

		final EditText et=new EditText(this);
		et.setText(gtitem.name);
		new AlertDialog.Builder(this)
        .setTitle("请输入新的收入项目名称")
        .setView(et)
        .setIcon(R.drawable.android_edit)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        hideInputKeyboard(et);
				
		        // The name is trimmed and passed through clearSpecialSymbols. If nothing remains
		        // (for example "   " becomes ""), no request is sent and the dialog simply closes.
		        String name=et.getText().toString().trim();
		        name= GlobalVar.clearSpecialSymbols(name);
				
		        if(name.isEmpty()==false)
				{
					new UpdateProjectTask(true, gtitem.id, name).execute();
				}
			}
		})
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        hideInputKeyboard(et);
			}
		})
		.setCancelable(false)
        .show();

    }
    
    private void deleteInOneItem(int index)
    {//收入项目删除
        final ShouzhiItem gtitem=inItems.get(index);
		// The task starts only on the positive button; the null negative listener just dismisses
		// the dialog.
		new AlertDialog.Builder(this)
        .setTitle("是否删除 ["+gtitem.name+"] 此项目?")
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
				new DelProjectTask(true, gtitem.id).execute();
            }
        })
        .setNegativeButton(R.string.cancel, null)
        .create()
        .show();

    }
    
    private void updateOutOneItem(int index)
    {//支出项目修改
        // Mirrors updateInOneItem but reads outItems and passes isIn=false.
        final ShouzhiItem gtitem=outItems.get(index);

		final EditText et=new EditText(this);
		et.setText(gtitem.name);
		new AlertDialog.Builder(this)
        .setTitle("请输入新的支出项目名称")
        .setView(et)
        .setIcon(R.drawable.android_edit)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        hideInputKeyboard(et);
				
		        String name=et.getText().toString().trim();
		        name= GlobalVar.clearSpecialSymbols(name);
				
		        if(name.isEmpty()==false)
				{
					new UpdateProjectTask(false, gtitem.id, name).execute();
				}
			}
		})
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        hideInputKeyboard(et);
			}
		})
		.setCancelable(false)
        .show();

    }
    
    private void deleteOutOneItem(int index)
    {//支出项目删除
        // Mirrors deleteInOneItem for the expense list.
        final ShouzhiItem gtitem=outItems.get(index);
		new AlertDialog.Builder(this)
        .setTitle("是否删除 ["+gtitem.name+"] 此项目?")
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
				new DelProjectTask(false, gtitem.id).execute();
            }
        })
        .setNegativeButton(R.string.cancel, null)
        .create()
        .show();

    }
    
    private void AddNewInProject()
	{//添加收入项目
    	// The soft keyboard is forced open before the dialog is shown so the user can type at
    	// once.
    	InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final View tableOneView = getLayoutInflater().inflate(
				R.layout.inputdata, null);
		final EditText et = (EditText)(tableOneView.findViewById(R.id.et_data) );
		
		et.setFocusable(true);
		systemService.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		systemService.toggleSoftInput(InputMethodManager.SHOW_FORCED,  0);
		// Selects whatever text the inflated field already holds, so typing replaces it.
		et.setSelection(0,  et.getText().length());
		et.setInputType(InputType.TYPE_CLASS_TEXT);

		new AlertDialog.Builder(this).setTitle("输入收入项目名称").setView(tableOneView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The keyboard is hidden through the window token of the dialog's inflated
						// view.
						hideInputKeyboard(tableOneView);

						String input = et.getText().toString().trim();
						input= GlobalVar.clearSpecialSymbols(input);
						// An input left empty after cleaning sends nothing.
						if(input.length()>0)
						{
							new SaveProjectTask(true, input).execute();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideInputKeyboard(tableOneView);
					}

				}).setCancelable(false).show();
	
	}
	
    private void AddNewOutProject()
	{//添加支出项目
    	// Same flow as AddNewInProject, ending in SaveProjectTask with isIn=false.
    	InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final View tableOneView = getLayoutInflater().inflate(
				R.layout.inputdata, null);
		final EditText et = (EditText)(tableOneView.findViewById(R.id.et_data) );
		
		et.setFocusable(true);
		systemService.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		systemService.toggleSoftInput(InputMethodManager.SHOW_FORCED,  0);
		et.setSelection(0,  et.getText().length());
		et.setInputType(InputType.TYPE_CLASS_TEXT);

		new AlertDialog.Builder(this).setTitle("输入支出项目名称").setView(tableOneView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideInputKeyboard(tableOneView);

						String input = et.getText().toString().trim();
						input= GlobalVar.clearSpecialSymbols(input);
						if(input.length()>0)
						{
							new SaveProjectTask(false, input).execute();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideInputKeyboard(tableOneView);
					}

				}).setCancelable(false).show();
	
	}
	
    /**
     * Uses the given view's window token, so the view must be attached to a window for the hide to
     * apply.
     */
    protected void hideInputKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

    /**
     * Linear search by server id over inItems; returns null when no entry has that id.
     */
    private ShouzhiItem getInItem(int id)
    {
    	for(ShouzhiItem p : inItems)
    	{
    		if(id==p.id)
    		{
    			return p;
    		}
    	}
    	return null;
    }
    
    /**
     * Same search over outItems.
     */
    private ShouzhiItem getOutItem(int id)
    {
    	for(ShouzhiItem p : outItems)
    	{
    		if(id==p.id)
    		{
    			return p;
    		}
    	}
    	return null;
    }
    
    
    /**
     * All request data comes through the constructor; the execute() params are ignored.
     */
    private class UpdateProjectTask extends AsyncTask<String, Void, String>
	{
    	private int _id=-1;
    	private String _project="";
    	private boolean _isin=true;
    	
    	public UpdateProjectTask(boolean isIn,int id, String project)
    	{
    		_isin=isIn;
    		_id=id;
    		_project=project;
    	}
    	
		@Override
        protected void onPreExecute()
		{
			ProgressDialogUtil.showProgressDialog(ShouZhiProjectActivity.this, "正在保存数据...");
	    }

		@Override
		protected void onPostExecute(String result) 
		{
			ProgressDialogUtil.dismiss();
			// Only the exact reply "success" counts. The local name changes only then, so the list
			// never shows a rename the server rejected.
			if(result!=null && result.compareTo("success")==0)
			{
				if(_isin)
				{
					ShouzhiItem p=getInItem(_id);
					p.name=_project;
					showInSubjectList();
				}
				else
				{
					ShouzhiItem p=getOutItem(_id);
					p.name=_project;
					showOutSubjectList();
				}
			}
			else
			{
				Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String urlPath3="http://203.0.113.10:8050/tablet-notepad-page.aspx";
			// The form body selects the income or expense request by code and sends phone from
			// GlobalVar.current_phone, the id, and the UTF-8 encoded name, with info left empty.
			String jsonString3=(_isin)?
					"code=update-in-type"+"&phone="+GlobalVar.current_phone+"&id="+_id
					+"&name="+GlobalVar.encodeUtf8(_project)+"&info=" 
					:
					"code=update-out-type"+"&phone="+GlobalVar.current_phone+"&id="+_id
					+"&name="+GlobalVar.encodeUtf8(_project)+"&info=";
			// Runs off the UI thread; a null reply is treated as failure in onPostExecute.
			return WebPostAndroidWorker.doInBackground(urlPath3, jsonString3);
		}
    }
    
    /**
     * Deletes one entry by server id; its execute() params are also unused.
     */
    private class DelProjectTask extends AsyncTask<String, Void, String>
	{
    	private int _id=-1;
    	private boolean _isin=true;
    	public DelProjectTask(boolean isIn, int id )
    	{
    		_isin=isIn;
    		_id=id;
    	}
    	
		@Override
        protected void onPreExecute()
		{
			ProgressDialogUtil.showProgressDialog(ShouZhiProjectActivity.this, "正在保存数据...");
	    }

		@Override
		protected void onPostExecute(String result) 
		{
			ProgressDialogUtil.dismiss();
			// On success, the entry is located by id rather than position and removed, then the
			// list is redrawn.
			if(result!=null && result.compareTo("success")==0)
			{
				if(_isin)
				{
					ShouzhiItem sz=getInItem(_id);
					inItems.remove(sz);
					showInSubjectList();
				}
				else
				{
					ShouzhiItem sz=getOutItem(_id);
					outItems.remove(sz);
					showOutSubjectList();
				}
			}
			else
			{
				Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String urlPath3="http://203.0.113.10:8050/tablet-notepad-page.aspx";
			// The delete body carries only code, phone and id.
			String jsonString3=(_isin)?
					"code=delete-in-type"+"&phone="+GlobalVar.current_phone+"&id="+_id
					:
					"code=delete-out-type"+"&phone="+GlobalVar.current_phone+"&id="+_id;
				
			return WebPostAndroidWorker.doInBackground(urlPath3, jsonString3);
		}
    }
    
    /**
     * Inserts a new entry; the server assigns the id and returns it.
     */
    private class SaveProjectTask extends AsyncTask<String, Void, String>
	{
    	private String _project="";
    	private boolean _isin=true;
    	
    	public SaveProjectTask(boolean isIn, String project)
    	{
    		_isin=isIn;
    		_project=project;
    	}
    	
		@Override
        protected void onPreExecute()
		{
			ProgressDialogUtil.showProgressDialog(ShouZhiProjectActivity.this, "正在保存数据...");
	    }

		@Override
		protected void onPostExecute(String result) 
		{
			ProgressDialogUtil.dismiss();
			// The reply is taken as the new id. For example, "57" adds an entry with id 57 and the
			// typed name at the end of the list. A non-numeric reply makes parseInt throw, which
			// is caught and shown as a failure toast, and a null or empty reply also produces the
			// toast.
			if(result!=null && result.length()>0)
			{
				try
				{
					int id=Integer.parseInt(result);
					
					ShouzhiItem sz =new ShouzhiItem();					
					sz.id = id;
					sz.name=_project;
					
					if(_isin)
					{
						inItems.add(sz);
						showInSubjectList();
					}
					else
					{
						outItems.add(sz);
						showOutSubjectList();
					}
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
					Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(ShouZhiProjectActivity.this, "数据保存失败?", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String urlPath3="http://203.0.113.10:8050/tablet-notepad-page.aspx";
			// No id is sent, because the server assigns it; the reply becomes the id in
			// onPostExecute.
			String jsonString3=(_isin)?
					"code=insert-in-type"+"&phone="+GlobalVar.current_phone
					+"&name="+GlobalVar.encodeUtf8(_project)+"&info=" 
					:
					"code=insert-out-type"+"&phone="+GlobalVar.current_phone
					+"&name="+GlobalVar.encodeUtf8(_project)+"&info=";
			return WebPostAndroidWorker.doInBackground(urlPath3, jsonString3);
		}
		
    }
    
    /**
     * Shows no progress dialog; on a false result the lists stay unshown and no message appears.
     */
    private class QueryProjectsTask extends  AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPostExecute(Boolean result)
        {
        	// Both adapters are built here, on the UI thread, after the background query returns.
        	if(result)
        	{
        		showInSubjectList();
        		showOutSubjectList();
        	}
        }
     
        @Override
        protected Boolean doInBackground(String... params)
        {
        	// Both member lists are handed to PublicQuery.getInOutProjects, and its boolean
        	// decides whether they are displayed.
        	return PublicQuery.getInOutProjects(inItems, outItems);
        }
    }
	
}
