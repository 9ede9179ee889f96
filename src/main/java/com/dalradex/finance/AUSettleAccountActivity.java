/*
 * Shows a form that either adds a new settlement account or edits an existing one, depending on an
 * Intent extra. In edit mode the fields are prefilled from the locally held account item. Done
 * validates the fields and packs them into _datas, then a background task posts them to the
 * server. On a usable reply the local account data is updated and the activity closes, returning
 * the id with result code 4097 after an add or 4098 after an edit. _datas is the shared state:
 * slotokay fills it before starting the task, and the task reads it both when posting and when
 * updating local items.
 */
package com.dalradex.finance;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.inventory.R;
import com.dalradex.structs.SettleAccountItem;
import com.dalradex.updownload.UploadFiles;
import com.dalradex.utils.ProgressDialogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AUSettleAccountActivity extends SwyActivity {
	/**
	 * True means add mode and false means edit mode; onCreate sets it from the Intent before
	 * anything else reads it.
	 */
	private boolean addorupdate=true;
	/**
	 * Id of the account being edited; it stays empty in add mode.
	 */
	private String _updateid="";
	/**
	 * Request parameters for the post, refilled on every tap of done.
	 */
	private Map<String,String> _datas=new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         
        Intent i=this.getIntent();
        // A missing extra falls back to add mode.
        addorupdate=i.getBooleanExtra("addorupdate", true);
        if(!addorupdate)//如果是修改判断一下更新id
        {
        	_updateid=i.getStringExtra("id");
        }
        
        this.setContentView(R.layout.au_saccount);
        
        if(addorupdate)
        	this.setTitle("添加账户");
        else
        	this.setTitle("修改账户");
       
        ActionBar actionbar=getActionBar();
        int o=actionbar.getDisplayOptions();
        // XOR flips the home-as-up bit from its current value, and the mask passed next limits the
        // change to that bit alone; if the bit was off, the up arrow appears.
        o^=ActionBar.DISPLAY_HOME_AS_UP;
        actionbar.setDisplayOptions(o, ActionBar.DISPLAY_HOME_AS_UP);
        
        // This runs after setContentView because it looks up the form views.
        if(!addorupdate)//如果是修改，先读出传过来的那笔数据，并显示出来
        	readAccountDetailsForUpdate();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.donecancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
   
    private void finishThisActivity(String id)
    {
    	this.hideKeyboard();
    	Intent intent = new Intent();
    	intent.putExtra("id", id);
    	// The caller tells the modes apart by result code and reads the account id from the "id"
    	// extra.
    	if(addorupdate)
    		this.setResult(4097, intent);
    	else
    		this.setResult(4098, intent);
    	
    	finish();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home and cancel close without setting a result, while done only starts the save; the
		// activity closes later, in onPostExecute, after a usable reply.
		switch(item.getItemId())
		{
		case android.R.id.home:
			hideKeyboard();
			finish();
			break;
		case R.id.cancel_item:
			hideKeyboard();
			finish();
			break;
		case R.id.done_item:
			this.slotokay();
			break;
		}
        return super.onOptionsItemSelected(item);    
	}
    
    /**
     * Text that cannot be parsed yields 0 instead of throwing, so "12.5" gives 12.5 but "abc"
     * gives 0.
     */
    private float convertToFloat(String a)
    {
    	float f=0;
    	
    	try
		{
			f=Float.parseFloat(a);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			f=0;
		}
    	
    	return f;
    }
    
	private boolean slotokay()
	{
		EditText et=(EditText)this.findViewById(R.id.edit_gname);
		String name=et.getText().toString();
		name=GlobalVar.clearSpecialSymbols(name);
		// The length is checked after the symbols are cleared, so input that the clearing empties
		// is rejected too.
		if(name.length()<=0)
		{
			Toast.makeText(AUSettleAccountActivity.this, "账户名称无效", Toast.LENGTH_LONG).show();
			return false;
		}
		
		et=(EditText)this.findViewById(R.id.edit_gbanlace);
		// The balance is not validated, so text that does not parse is saved as 0.
		float money=this.convertToFloat(et.getText().toString());
	
		CheckBox ck= (CheckBox)this.findViewById(R.id.cb_gstate);
		int state=ck.isChecked()?1:0;
		
		et=(EditText)this.findViewById(R.id.edit_ginfo);			
		String info=et.getText().toString();
		info=GlobalVar.clearSpecialSymbols(info);
		
		// Clearing drops any values left from an earlier tap of done before the map is refilled.
		_datas.clear();
		
		if(addorupdate)
			_datas.put("code", "insert-settle-account");
		else
		{
			_datas.put("code", "update-settle-account");
			_datas.put("number", _updateid);
		}
		_datas.put("phone", GlobalVar.current_phone);
		_datas.put("name", name);
		_datas.put("money", GlobalVar.getF2(money));
		_datas.put("state",""+state);
		_datas.put("info", info);
		new AUAccountToServerTask().execute();		

		return true;
	}

	private void readAccountDetailsForUpdate()
	{	
		// The account is looked up by id; if none is found, the form stays blank and keeps the
		// plain edit title.
		SettleAccountItem item= PlatformFunc.getSettleAccountItem(_updateid);
		if(item!=null)
		{
			this.setTitle("修改账户 - "+item.name);
			
			EditText et=(EditText)this.findViewById(R.id.edit_gname);
			et.setText(item.name);
			
			et=(EditText)this.findViewById(R.id.edit_gbanlace);
			 et.setText(""+item.money);
			
			CheckBox ck= (CheckBox)this.findViewById(R.id.cb_gstate);
			// Only state 1 checks the box; any other value leaves it unchecked.
			ck.setChecked(item.state==1?true:false);
			
			et=(EditText)this.findViewById(R.id.edit_ginfo);
			et.setText(item.info);
		}
	}
	
    private void hideKeyboard()
	{
	   InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
	   // getCurrentFocus returns null when no view has focus, so it is checked before its window
	   // token is used.
	   if (imm.isActive() && this.getCurrentFocus()!=null) 
	   {
	      if (this.getCurrentFocus().getWindowToken()!=null) 
	      {
	    	  imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	      }
	   }
	}
	
    private class AUAccountToServerTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected void onPreExecute() {                            
            ProgressDialogUtil.showProgressDialog(AUSettleAccountActivity.this, "正在保存数据...");
        }

        @Override
        protected String doInBackground(String... params) {        
        	// An IOException is turned into an empty string, which onPostExecute treats as
        	// failure.
        	String ret="";
        	try {
				ret = UploadFiles.post("http://203.0.113.10:8050/tablet-account-page.aspx", _datas, null);
			} catch (IOException e) {
				e.printStackTrace();
				ret="";
			}
        	return ret;
        }

        @Override
        protected void onPostExecute(String ret) { 
            ProgressDialogUtil.dismiss();
            if(ret.length()>0)
            {
                // In add mode any non-empty reply is taken as the new account's id, while in edit
                // mode only the exact reply "success" counts.
                if(addorupdate)
                {
    				// The new item is built from the values just sent, so the local list matches
    				// the server without a reload; if parsing throws, money and state keep their
    				// defaults and the item is still added.
    				SettleAccountItem item=new SettleAccountItem();
    				item.id=ret;
    				item.name=_datas.get("name");
    				try
    				{
    					item.money=Float.parseFloat( _datas.get("money") );
    					item.state=Integer.parseInt( _datas.get("state") );
    				}
    				catch(Exception ee)
    				{
    					ee.printStackTrace();
    				}
    				item.info=_datas.get("info");
    				
    				GlobalVar._settleaccountslist.add(item);
    				finishThisActivity(ret);
                }
                else
                {
                	if(ret.compareTo("success")==0)
                	{
                		// The cached item is changed in place; if it is no longer found, the
                		// activity stays open and shows no message.
                		SettleAccountItem item=PlatformFunc.getSettleAccountItem(_updateid);
                		if(item!=null)
                		{
                			item.name=_datas.get("name");
            				try
            				{
            					item.money=Float.parseFloat( _datas.get("money") );
            					item.state=Integer.parseInt( _datas.get("state") );
            				}
            				catch(Exception ee)
            				{
            					ee.printStackTrace();
            				}
            				item.info=_datas.get("info");

            				finishThisActivity(_updateid);
                		}
                	}
                	else
                		Toast.makeText(AUSettleAccountActivity.this, "保存失败?"+ret, Toast.LENGTH_LONG).show();
                }
            }
            else
            { 
         	   // An empty reply, including a network error, keeps the form open so the user can
         	   // tap done again.
         	   Toast.makeText(AUSettleAccountActivity.this,"数据保存失败?", Toast.LENGTH_SHORT).show();
            }   		
        }   
    }   
}
