/*
 * Fetches server records for a date range, filters them on the device by report type, and lists
 * one row per kept record plus a total. The factory puts range, title and type into the arguments,
 * onCreate reads them back, and onCreateView builds the screen and starts the background query. On
 * success the rows go to a SimpleAdapter, and the same lines are written as tab-separated text
 * into a buffer that the print button submits to the local print queue.
 */
package com.dalradex.hy;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncSilence;
import com.dalradex.server.WebPostAndroidWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuiyuanBettwenTimesFragment extends Fragment {

	private TextView tv_todaysaleView = null;
	private ListView listView = null;
	private TextView printImageButton = null;
	
	private String startdtString = null;
	private String stopdtString = null;
	private String titleString = null;
	private int   _type = 0; //0-账单统计；1-金额统计；2-积分统计
	
	/**
	 * Printable report text, filled by showQueryDatas; while it is empty no query has succeeded
	 * yet and the print button does nothing.
	 */
	private StringBuffer printwriteBuffer = new StringBuffer();
	
	/**
	 * One report row: the name from hname and the value from data, after any sign change for
	 * points reports.
	 */
	private class hytongjiReportItem
	{
		public String huiyuan = "";
		public float chongzhi = 0f;
	}
	
	//该Fragment的创建函数
	static HuiyuanBettwenTimesFragment newInstance(String startdt, String stopdt, String title, int type)
	{
		// Values travel in the arguments Bundle rather than fields, so the framework restores them
		// when it re-creates the fragment.
		HuiyuanBettwenTimesFragment times = new HuiyuanBettwenTimesFragment();
		Bundle awg = new Bundle();
		awg.putString("startdt", startdt);
		awg.putString("stopdt", stopdt);
		awg.putString("title", title);
		awg.putInt("type", type);
		
		times.setArguments(awg);
		return times;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the dates and title stay null and the type falls back to 0.
		startdtString = (getArguments() != null ? getArguments().getString("startdt") : null);
		stopdtString = (getArguments() != null ? getArguments().getString("stopdt") : null);
		titleString = (getArguments() != null ? getArguments().getString("title") : null);
		_type = (getArguments() != null ? getArguments().getInt("type") : 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate( R.layout.huiyuan_reports_times, null);
		tv_todaysaleView = (TextView)rootView.findViewById(R.id.tv_todaysale);
		listView = (ListView)rootView.findViewById(R.id.huiyuanlistview);
		
		TextView titledataview = (TextView)rootView.findViewById(R.id.tv_huiyuanreports_title_data);
		// Type 0 keeps the column heading from the layout; types 1 and 2 replace it.
		if (1 == _type)
		{
			titledataview.setText("金额");
		}
		else if (2 == _type)
		{
			titledataview.setText("积分");
		}
		
		tv_todaysaleView.setText(titleString + "\n[" + startdtString + " 至 " + stopdtString + 
				"]");
		
		printImageButton = (TextView) rootView.findViewById(R.id.tv_printhuiyuanreports );
		printImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Prints only after a successful query has filled the buffer; if no local queue is
				// available the click does nothing and no dialog appears.
				if (printwriteBuffer.length() > 0)
				{
					//将此任务添加到队列中
					PrintFuncSilence silencePrintFunc = new PrintFuncSilence(printwriteBuffer.toString());

					LocalPrintQunueBt localbtPrintQunue = GlobalVar.jabberserver.getLocalQunueBT();
					if (localbtPrintQunue != null)
					{
						localbtPrintQunue.addToQunue(silencePrintFunc);
						Log.d("ServeOneJabber", "一个查询出品报表打印机任务投入到队列");
						
						AlertDialog printdialog = new AlertDialog.Builder(getActivity())
						.setMessage("流水报表打印任务已提交!")
						.setPositiveButton(R.string.okay, null)
                        .create();
						printdialog.setCanceledOnTouchOutside(true);
						printdialog.show();
					}
				}
			}
		});
		
		// Started last so the list and header views exist when the results arrive on the main
		// thread.
		getTongjiDatas(startdtString, stopdtString);
		
		return rootView;
	}
	
	//显示查询到的会员统计数据
		private void showQueryDatas(List<hytongjiReportItem> tongjiItems)
		{
			// Label for the value column of the printout, chosen the same way as the on-screen
			// heading.
			String hyTypeStr = "账单";
			if (2 == _type)
			{
				hyTypeStr = "积分";
			}
			else if (1 == _type)
			{
				hyTypeStr = "金额";
			}
			
			// Appends to whatever the buffer already holds, so a second completed query adds a
			// second full report after the first.
			printwriteBuffer.append( getActivity().getTitle().toString() + "\n\n" );
			printwriteBuffer.append( tv_todaysaleView.getText().toString()  + "\n");
			printwriteBuffer.append( "序号\t会员\t\t" + hyTypeStr + "\n" );
			printwriteBuffer.append( "--------------------------------\n" );
			
			// Running sum of the values; rows of 10.5 and -3.0 give a total row of 7.5.
			float hjChongzhi = 0;
			ArrayList<Map<String,String>> listData = new ArrayList <Map<String,String>>();
			for( int i = 0; i < tongjiItems.size(); i++ )
			{
				hytongjiReportItem itemData = tongjiItems.get(i);
				Map <String,String> maptemp = new HashMap<String,String>();
				maptemp.put("id", String.valueOf( i + 1 ));
				maptemp.put("name", itemData.huiyuan);
				maptemp.put("data", String.valueOf( itemData.chongzhi ));
				
				listData.add(maptemp);
				
				hjChongzhi += itemData.chongzhi;
				
				printwriteBuffer.append( String.valueOf(i + 1) + "\t" + itemData.huiyuan +"\t\t" + String.valueOf( itemData.chongzhi )+ "\n" );
				
			}
			
			// The total is added as an ordinary list entry with an empty index, so it shows as the
			// last row.
			Map <String,String> maptemp = new HashMap<String,String>();
			maptemp.put("id", "");
			maptemp.put("name", "合计:");
			maptemp.put("data",String.valueOf(hjChongzhi));
			listData.add(maptemp);
			
			printwriteBuffer.append( " \t合计:\t\t" + String.valueOf( hjChongzhi ) + "\n" );
			
			
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), listData,
	                R.layout.huiyuan_reports_item,
	                new String[]{"id","name","data"},
	                new int[]{R.id.tv_huiyuan_reportitem_xuhao,R.id.tv_huiyuan_reportitem_hyname, R.id.tv_huiyuan_reportitem_chongzhi});
			
			
			listView.setAdapter(adapter);
		}
		
		//以下为异步查询函数
		private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> {
			
			/**
			 * Set only on a server error or an exception; any other result code leaves it null.
			 */
			private String errorString;
			/**
			 * Filled on the worker thread in doInBackground and read in onPostExecute on the main
			 * thread after it returns.
			 */
			List<hytongjiReportItem> dataItems = new ArrayList<hytongjiReportItem>();
			
			@Override
			protected void onPostExecute(final Boolean success) {
				// The fragment may be detached when the query ends; with no activity there is no
				// list or toast to update, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				if (success) {
					showQueryDatas(dataItems);
				} else {
					
					Toast.makeText( getActivity(), errorString, Toast.LENGTH_LONG).show();
					
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			
			@Override
			protected Boolean doInBackground(String... arg0) {
				
				// Blocking network call, which is why it sits in doInBackground off the main
				// thread; the body is the form string built in getTongjiDatas.
				String resultString = WebPostAndroidWorker
		                .doInBackground("http://203.0.113.10:8050/tablet-huiyuan-page.aspx", arg0[0]);
				try {
	                // A body that is not a JSON object makes the parse or cast throw, which
	                // reaches the catch and is shown as a toast.
	                JSONObject root = (JSONObject) new JSONTokener(resultString).nextValue();
	                String resultCode = root.getString("code");

	                if (resultCode.compareTo("success") == 0) {
	                    //读取流水记录
	                  JSONArray watersjsonarray = root.getJSONArray("waters");
	                  
	                  for(int i = 0; i < watersjsonarray.length(); i++) { // 遍历 jsonarray
	                	    JSONObject waterobj = watersjsonarray.getJSONObject(i);
	                	    
	                	    String huiyuanname = waterobj.getString("hname");
	                	    // These values are read and discarded, but each call throws if its key
	                	    // is missing or of the wrong kind, so one bad record fails the whole
	                	    // query.
	                	    waterobj.getInt("id");
	                	    int type = waterobj.getInt("magic");
	                	    float chognzhijine = (float) waterobj.getDouble("data");
	                	    waterobj.getString("waterdt");
	                	    waterobj.getString("info");
	                	    
	                	    // Records are kept only by matching magic per report type, and with a
	                	    // _type other than 0, 1 or 2 none are kept. Example: in a type 2
	                	    // report, data 20 with magic 5 is kept as -20.0.
	                	    boolean involved = false;
	                	    if (0 == _type) //账单统计，type=0
	                	    {
	                	    	if (0 != type)
	                	    	{
	                	    		involved = false;
	                	    	}
	                	    	else
	                	    	{
	                	    		involved = true;
	                	    	}
	                	    }
	                	    else if (1 == _type) //金额统计，type=6
	                	    {
	                	    	if (6 == type)
	                	    	{
	                	    		involved = true;
	                	    	}
	                	    	else
	                	    	{
	                	    		involved = false;
	                	    	}
	                	    }
	                	    else if (2 == _type)
	                	    {
	                	    	//积分统计，type为1、2、3、5，其中2和5取负值
	                	    	if (1 == type || 2 == type || 3 == type || 5 == type)
	                	    	{
	                	    		involved = true;
	                	    		if (2 == type || 5 == type)
	                	    		{
	                	    			chognzhijine = chognzhijine * -1.0f;
	                	    		}
	                	    	}
	                	    }
	                	  
	                	    if (involved)
	                	    {
	                	    	hytongjiReportItem hjitem = new hytongjiReportItem();
			                	    hjitem.huiyuan = huiyuanname;
			                	    hjitem.chongzhi = chognzhijine;
			                 dataItems.add(hjitem);
	                	    }
	      
                	  }
	                  
	                	// Success with an empty waters array still returns true and shows only a
	                	// total row of 0.0.
	                	return true;
	                }
	                else if (resultCode.compareTo("error") == 0) 
	                {
	                    errorString = root.getString("error-string");
	                    return false;
	                }
					
	            } catch (Exception ex) {
	                Log.e("HuiyuanBettwenTimes", "query failed", ex);
	                errorString = ex.toString();
	                return false;
	            }

			return false;
		}
			
	}

	/**
	 * Each call starts a new task; magic is sent empty and the filtering by type happens on the
	 * device in doInBackground.
	 */
	private void getTongjiDatas(String beginDt, String endDt) {
		
		QueryTimesWatersTask task = new QueryTimesWatersTask();
		task.execute( "code=query-huiyuan-waters-bydt&phone=" + GlobalVar.current_phone
				+ "&startdt=" + beginDt + "&stopdt=" + endDt + "&magic=" );
		
	}
	
}
