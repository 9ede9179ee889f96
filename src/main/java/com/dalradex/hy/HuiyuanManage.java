/*
 * Menu activity with three buttons that open other activities, one of them through a dialog of
 * five report choices. On creation it also asks the server to prepare data in the background; a
 * progress dialog shows while that runs, and if the server does not answer success the activity
 * shows a message and closes.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HuiyuanManage extends SwyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.huiyuanmanage);
		
		setTitle("会员");
		
		//使用左上角返回箭头
		ActionBar bar = getActionBar();
		// XOR flips the current home-as-up bit and the mask limits the change to that bit, so the
		// up arrow is turned on only if it was off before.
		bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        
		Button btFenlei = (Button)findViewById(R.id.bt_huiyuanfenlei);
		btFenlei.setOnClickListener(new View.OnClickListener() 
		{
        	@Override
			public void onClick(View view) 
        	{
        		Intent i = new Intent(HuiyuanManage.this, HuiyuanTypeActivity.class);
        		startActivity(i);
        	}
		});
		
		Button btDangan = (Button)findViewById(R.id.bt_huiyuandangan);
		btDangan.setOnClickListener(new View.OnClickListener() 
		{
        	@Override
			public void onClick(View view) 
        	{
        		Intent i = new Intent(HuiyuanManage.this, HuiyuanActivity.class);
        		startActivity(i);
        	}
		});
		
		Button btTongji = (Button)findViewById(R.id.bt_huiyuanreports);
		btTongji.setOnClickListener(new View.OnClickListener() 
		{
        	@Override
			public void onClick(View view) 
        	{
        		//弹出窗口，选择报表类型
        		AlertDialog reportTypeDialog = new AlertDialog.Builder( HuiyuanManage.this, R.style.customDialog)
                .setItems(R.array.huiyuan_reports_type,new DialogInterface.OnClickListener() {
                    // which is the index of the chosen entry in R.array.huiyuan_reports_type;
                    // indexes outside 0 to 4 open nothing.
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	switch( which )
                    	{
                    	case 0: //消费统计
                    		{
                    			
                    			Intent i = new Intent(HuiyuanManage.this, HuiyuanTongjiReports.class);
                        		startActivity(i);
                    			break;
                    		}
                    	case 1: //月份明细
                    		{
                    			Intent i = new Intent(HuiyuanManage.this, HuiyuanTongjiMonthsReports.class);
                        		startActivity(i);
                    			
                    			break;
                    		}
                    	case 2: //账单流水明细
                		{
                    			
                    			Intent i = new Intent(HuiyuanManage.this, HuiyuanTongjiWaterReports.class);
                    			// Cases 2, 3 and 4 open the same activity and differ only in the
                    			// type extra: 0, 1 or 2.
                    			i.putExtra("type", 0);
                        		startActivity(i);
                    			
                			break;
                		}
                    	case 3: //金额流水明细
                		{
                			
                			
                			Intent i = new Intent(HuiyuanManage.this, HuiyuanTongjiWaterReports.class);
                			i.putExtra("type", 1);
                    		startActivity(i);
                			break;
                		}
                    	case 4: //积分流水明细
                		{
	                			
	                			
	                			Intent i = new Intent(HuiyuanManage.this, HuiyuanTongjiWaterReports.class);
	                			i.putExtra("type", 2);
	                    		startActivity(i);
                			break;
                		}
                    	}
      
                    }
                })
                .create();
				reportTypeDialog.show();
        	}
		});
		
		// Runs on every creation of this activity, so a re-created screen repeats the request.
		new BuildHuiyuanSystemTask().execute( "code=build-huiyuan-system&phone=" + GlobalVar.current_phone);

	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow enabled in onCreate arrives with this id.
        case android.R.id.home:
            
            finish();//直接关掉activity,等于按back
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }	
	
	//以下为一个异步任务AsyncTask，用于建立会员系统
	private class BuildHuiyuanSystemTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog dialog;
		/**
		 * Default message, kept when the request throws or returns a code other than error.
		 */
		private String errorString = "network error?";
		
		@Override
		protected void onPreExecute() {
		    // Runs on the main thread before doInBackground, so the dialog is up before the
		    // request starts.
		    dialog = ProgressDialog.show(HuiyuanManage.this, "", 
		            "正在准备数据，请稍候...");
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
		    if (dialog != null) {
		        dialog.dismiss();
		    }
		    // Success needs no further action; any failure shows the message and closes this
		    // activity.
		    if (success) {
		        return;
		    } else {
		    	Toast.makeText( HuiyuanManage.this, errorString, Toast.LENGTH_LONG).show();
		    	finish();
		    }
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			// Blocking post of the build request on the worker thread; the parsing below decides
			// the outcome.
			String resultString = WebPostAndroidWorker
	                .doInBackground("http://203.0.113.10:8050/tablet-huiyuan-page.aspx", arg0[0]);
			
	        try {
	            JSONObject root = (JSONObject) new JSONTokener(resultString).nextValue();
	            String resultCode = root.getString("code");

	            // Only code success counts; error supplies its own message, and a missing code key
	            // or unparsable body throws into the catch.
	            if (resultCode.compareTo("success") == 0) {
	            	return true;
	            }
	            else if (resultCode.compareTo("error") == 0) {
	                errorString = root.getString("error-string");
	                return false;
	            }
	        } catch (Exception ex) {
	            // The exception is dropped, so the toast shows the default message.
	            return false;
	        }
			
			return false;
		}
		
	}
}
