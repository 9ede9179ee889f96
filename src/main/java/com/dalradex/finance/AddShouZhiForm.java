/*
 * Records one new income or expense entry and sends it to a server. onCreate reads the
 * income/expense flag and fills the settle-account spinner from GlobalVar. It also starts
 * QueryProjectsTask, which loads both project lists and then fills the subject spinner. The done
 * menu item runs slotokay, which checks the input, fills _datas and _okayItem with the same
 * values, and starts SaveWaterToServerTask. When the server replies with a numeric id, that id is
 * stored in _okayItem and the item is handed back to the caller with result code 4097.
 */
package com.dalradex.finance;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.dialog.SelectTimeUtil;
import com.dalradex.inventory.R;
import com.dalradex.query.PublicQuery;
import com.dalradex.structs.ShouZhiWater;
import com.dalradex.structs.ShouzhiItem;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//添加新的收支项
public class AddShouZhiForm extends SwyActivity {
	
	/**
	 * This button also shows the chosen date and time; slotokay reads its text back as waterdt.
	 */
	private Button btchoosetime = null;
	
	/**
	 * Request parameters: slotokay rebuilds them and SaveWaterToServerTask reads them on its
	 * worker thread.
	 */
	private Map<String, String> _datas = new HashMap<String, String>();
	
	/**
	 * True means income and false means expense; it picks the project list and the type code (0
	 * income, 1 expense).
	 */
	private boolean _isin = true;
	
	/**
	 * Filled by QueryProjectsTask; spinner positions index into whichever list matches _isin.
	 */
	private List<ShouzhiItem> inItems = new ArrayList<ShouzhiItem>();
	private List<ShouzhiItem> outItems = new ArrayList<ShouzhiItem>();

	/**
	 * Record returned to the caller; its id stays -1 until a server reply parses.
	 */
	private ShouZhiWater _okayItem = new ShouZhiWater();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.add_shouzhi); 
	    
	    ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	    
	    // Defaults to income when the caller passes no flag.
	    _isin = getIntent().getBooleanExtra("inorout" , true);
	    
	    setTitle( _isin ? "新增收入":"新增支出" );
	    
	    ((TextView)findViewById(R.id.tv_shouzhi_project)).setText(_isin?"收入项目：":"支出项目：");
	    ((TextView)findViewById(R.id.tv_shouzhi_dt)).setText(_isin?"收入日期：":"支出日期：");
	    
		// Starts with the current time; the picker callback replaces it with the date and time
		// joined by a space.
		btchoosetime = (Button)findViewById(R.id.btn_choosetime);
		btchoosetime.setText( GlobalVar.getCurrentTime() );
		btchoosetime.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SelectTimeUtil stu = new SelectTimeUtil();
				stu.setSelectDtOnOkListener(new SelectTimeUtil.OnSelectDtOnOkListener(){
					@Override
					public void onSelectedReturn(String selectedtext1,String selectedtext2) {
						btchoosetime.setText(selectedtext1+" "+selectedtext2);
					}
				});
				
				stu.PopUpDlg(AddShouZhiForm.this);
			}
		
		});
		
		// Accounts come from a list already in memory; projects need a background query, so the
		// subject spinner stays empty until QueryProjectsTask succeeds.
		initSettleAccountList();
		
		new QueryProjectsTask().execute();
	}
	
	private void initSubjectList()
	{
		// Sized to the selected list so the name at index i matches the id that slotokay reads at
		// the same index.
		String[] strs = new String[_isin ? inItems.size():outItems.size()];
		
		if( _isin )
		{
			for( int i=0;i<inItems.size();i++ )
				strs[i] = inItems.get(i).name;
		}
		else
		{
			for( int i=0;i<outItems.size();i++ )
				strs[i] = outItems.get(i).name;
		}
		
		ArrayAdapter< String > adapter = new ArrayAdapter< String >(this,android.R.layout.simple_spinner_item, strs );
        adapter.setDropDownViewResource( R.layout.dropdown_stytle );//设置下拉框的样式
        Spinner spinner = (Spinner) findViewById(R.id.sp_subject);
        spinner.setAdapter(adapter);
	}
	
	private void initSettleAccountList()
	{
		// Same index alignment as the subject list: spinner position i maps to account i in
		// slotokay.
		String[] strs = new String[GlobalVar._settleaccountslist.size()];
		
		for( int i=0;i<GlobalVar._settleaccountslist.size();i++ )
			strs[i] = GlobalVar._settleaccountslist.get(i).name;
		
		ArrayAdapter< String > adapter = new ArrayAdapter< String >(this,android.R.layout.simple_spinner_item, strs );
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);//设置下拉框的样式
        Spinner spinner = (Spinner) findViewById(R.id.sp_settleaccount);
        spinner.setAdapter(adapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.donecancel_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home and cancel both close without a result; done does not close here, only after the
		// save succeeds.
		switch( item.getItemId() )
		{
			case android.R.id.home:
			case R.id.cancel_item:
				hideKeyboard();
				finish();
				break;
				
			case R.id.done_item:
				slotokay();
				break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Unparsable text gives 0, which slotokay rejects; for example "12.5" gives 12.5 and "abc"
	 * gives 0.
	 */
	private float convertToFloat(String s)
	{
		float f = 0;
		try
		{
			f = Float.parseFloat( s );
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return f;
	}
	
	private boolean slotokay()
	{
		Spinner spinnerp = (Spinner) findViewById(R.id.sp_subject);
		// Stays -1 when nothing is selected or the position is out of range, for example before
		// the projects load; this blocks submission.
		int project = -1;
		int pos = spinnerp.getSelectedItemPosition();
		if( _isin )
		{
			if( pos>=0 && pos<inItems.size() )
				project = inItems.get(pos).id;
		}
		else
		{
			if( pos>=0 && pos<outItems.size() )
				project = outItems.get(pos).id;
		}
		if( project<0 )
		{
			Toast.makeText(this, "未选择项目，请先添加收支项目!",Toast.LENGTH_LONG).show();
			return false;
		}
		
		EditText et_money = (EditText) findViewById(R.id.edit_money);
		float money = convertToFloat( et_money.getText().toString() );
		// Rejects zero, negative and unparsable amounts.
		if( money<=0 )
		{
			Toast.makeText(this,"金额无效!",Toast.LENGTH_LONG).show();
			return false;
		}
		
		// An empty id is sent when there are no settle accounts.
		String settleaccountid = "";
		Spinner spinnersa = (Spinner) findViewById(R.id.sp_settleaccount);
		if( GlobalVar._settleaccountslist.size()>0 )
			settleaccountid = GlobalVar._settleaccountslist.get(spinnersa.getSelectedItemPosition()).id;
		
		String waterdt = btchoosetime.getText().toString().trim();
		String info = GlobalVar.clearSpecialSymbols( ((EditText)findViewById(R.id.edit_info)).getText().toString() );
		int type = _isin ? 0:1;
		
		// Cleared so keys from an earlier attempt are not resent; the map and _okayItem get the
		// same values, so the returned item matches what was sent.
		_datas.clear();
		_datas.put("code", "put-water-item");
		_datas.put("phone", GlobalVar.current_phone);
		_datas.put("money", String.valueOf(money) );
		_datas.put("project", String.valueOf(project) );
		_datas.put("type", String.valueOf(type) );
		_datas.put("workerid", GlobalVar._staff_phone );
		_datas.put("settleaccountid", settleaccountid );
		_datas.put("waterdt", waterdt );
		_datas.put("info", info );

		// -1 marks the item as not yet saved; onPostExecute overwrites it with the server id.
		_okayItem.id = -1;
		_okayItem.type = type;
		_okayItem.project = project;
		_okayItem.money = money;
		_okayItem.waterdt = waterdt;
		_okayItem.workerid = GlobalVar._staff_phone;
		_okayItem.settleaccountid = settleaccountid;
		_okayItem.info = info;

		// Returns true once the task starts, not once the data is saved; the outcome arrives in
		// onPostExecute.
		new SaveWaterToServerTask().execute();
		
		return true;
	}
	
	private void finishThisActivity()
	{
		hideKeyboard();
		
		// The caller gets the saved item under the "wateritem" key with result code 4097.
		Intent intent = new Intent();
		intent.putExtra("wateritem", _okayItem );
		setResult(4097,intent);
		finish();
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips the call when no view has focus, since there is then no window token to pass.
		if (imm.isActive() && getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private class SaveWaterToServerTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
        	ProgressDialogUtil.showProgressDialog(AddShouZhiForm.this, "正在保存数据...");
        }

        @Override
        protected void onPostExecute(String result)
        {
        	ProgressDialogUtil.dismiss();
        	
	        // Success needs a reply that parses as an integer, taken as the new record id; for
	        // example "57" sets the id to 57 and closes the form. An empty or non-numeric reply
	        // shows a failure message and keeps the form open for a retry.
	        if( result != null && result.length()>0 )
	        {
	        	try
	        	{
	        		int id = Integer.parseInt( result );
	        		_okayItem.id = id;
	        		finishThisActivity();
	        	}catch(Exception e)
	        	{
	        		e.printStackTrace();
	        		Toast.makeText(AddShouZhiForm.this, "数据保存失败?",Toast.LENGTH_SHORT).show();
	        	}
	        }
	        else
	        	Toast.makeText(AddShouZhiForm.this, "数据保存失败?",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params)
        {
        	// An IOException leaves the empty string, which onPostExecute treats as failure.
        	String result = "";
        	try
        	{
        		result = UploadFiles.post( "http://203.0.113.10:8050/tablet-notepad-page.aspx" , _datas, null);
        	} catch (IOException e)
	        {
	           e.printStackTrace();
	        }
        	
            return result;
        }
    }


	private class QueryProjectsTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPostExecute(Boolean success)
        {
        	// On failure the subject spinner is never filled, so slotokay reports that no project
        	// is selected.
        	if( success )
        	{
        		initSubjectList();
        	}
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // Fills both lists in one call whatever _isin is; initSubjectList then uses only the
            // matching one.
            return PublicQuery.getInOutProjects(inItems, outItems);
        }
    }

}
