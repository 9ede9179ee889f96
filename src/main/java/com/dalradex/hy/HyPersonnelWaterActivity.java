/*
 * Shows one member's ledger of balance and points entries, fetched from the server and filtered on
 * the device by the selected ledger kind. The member comes from the "huiyuan" intent extra.
 * refreshWaterDatas sets the title and amount-column header for _type and starts
 * QueryPersonnelWatersTask. That task keeps only the entries whose magic code fits _type, and its
 * onPostExecute replaces waterList and redraws the list through showChongzhiWaterList. The options
 * menu either switches _type through a popup and re-runs the query, or sends waterList as a table
 * to the local Bluetooth print queue, so the screen and the printout always read the same list.
 */
package com.dalradex.hy;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncTable;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.HuiyuanItem;
import com.dalradex.structs.HyWaterItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HyPersonnelWaterActivity extends SwyActivity {

	private TextView tvmiddlenameTextView;
	
	
	private ListView listView=null;

	private List<HyWaterItem> waterList=new ArrayList<HyWaterItem>();

	/**
	 * Member whose ledger is shown; it must be non-null by the time refreshWaterDatas runs, since
	 * its id goes into the query and into every loaded entry.
	 */
	private HuiyuanItem _huiyuanItem=null;

	/**
	 * Decides the title, the amount-column header and which magic codes doInBackground keeps; only
	 * the popup menu changes it.
	 */
	private int _type=0;//充值=0，消费=1，积分=2
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhiwater);

		_huiyuanItem=(HuiyuanItem)getIntent().getSerializableExtra("huiyuan");

		//设置层叠式  
		ActionBar abar = getActionBar(); 
		abar.setDisplayOptions(abar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,  
				ActionBar.DISPLAY_HOME_AS_UP); 

		this.listView = (ListView) findViewById(R.id.billlistview);

		tvmiddlenameTextView=(TextView)this.findViewById(R.id.tv_chongzhimiddlename);

		// The first load uses the default _type of 0, so the screen opens on the recharge ledger.
		refreshWaterDatas();
	}
	
	private void refreshWaterDatas()
	{
		// A _type outside 0 to 2 leaves the title and header as they were but still runs the
		// query, and doInBackground then keeps no entries.
		if(0==_type)
		{
			this.setTitle("充值流水表");
			this.tvmiddlenameTextView.setText("充值金额");
		}
		else if(1==_type)
		{
			this.setTitle("消费流水表");
			this.tvmiddlenameTextView.setText("消费金额");
		}
		else if(2==_type)
		{
			this.setTitle("积分流水表");
			this.tvmiddlenameTextView.setText("积分");
		}

		QueryPersonnelWatersTask task = new QueryPersonnelWatersTask();
		// The request carries no ledger kind: the server returns all of the member's entries and
		// the filtering against _type happens on the device.
		task.execute("code=query-huiyuan-waters"+
				"&phone="+GlobalVar.current_phone+
				"&huiyuanid="+this._huiyuanItem.getId());
	}

	public void showChongzhiWaterList()
	{
		List<Map<String,String>> mapList =   
				new ArrayList<Map<String,String>> ();  

		float total=0.0f;

		for(int i=0;i<this.waterList.size();i++)
		{
			HyWaterItem item=this.waterList.get(i);

			String magic_string="";
			// Codes 0 to 5 get fixed labels, code 6 shows the entry's own info text, and any other
			// code leaves the label empty.
			if(item.getMagic()==0)
				magic_string="充值";
			else if(1==item.getMagic())
				magic_string="充积分";
			else if(2==item.getMagic())
				magic_string="减积分";
			else if(3==item.getMagic())
				magic_string="充积分(结账)";
			else if(4==item.getMagic())
				magic_string="减金额(结账)";
			else if(5==item.getMagic())
				magic_string="减积分(兑换)";
			else if(6==item.getMagic())
				magic_string=item.getInfo();

			Map<String,String>  mapBill = new HashMap<String,String>();
			// Rows are numbered downward: with 3 entries the first gets 3 and the last gets 1,
			// matching the printout, which walks the list backward starting at 1.
			mapBill.put("id", String.valueOf(this.waterList.size()-i));
			mapBill.put("data", new DecimalFormat("0.00").format(item.getData()));			
			mapBill.put("magic", magic_string);
			// Keeps characters 5 to 15 of the timestamp text, so waterdt must hold at least 16
			// characters or substring throws.
			mapBill.put("dt", item.getWaterdt().substring(5,16));

			mapList.add(mapBill);

			// Codes 2 and 5 are deductions and subtract, while every other code adds; entries of
			// 10.00 (code 1), 3.00 (code 2) and 5.00 (code 5) total 2.00.
			total+=(2==item.getMagic()||5==item.getMagic()) ? -item.getData() : item.getData();
		}

		Map<String, String> mapTotal = new HashMap<String,String> ();
		mapTotal.put("id", "合计");
		mapTotal.put("data", new DecimalFormat("0.00").format(total));
		mapTotal.put("magic", "");
		mapTotal.put("dt", "");
		mapList.add(mapTotal);



		SimpleAdapter mSimpleAdapter =  
				new  SimpleAdapter ( this, 
						mapList, 
						R. layout.chongzhi_grid_item, 
						new String[] {"id", "data","magic","dt" }, 
						new int[] {R.id.tv_chongzhiitem_id, 
						R.id.tv_chongzhiitem_data,
						R.id.tv_chongzhiitem_magic,
						R.id.tv_chongzhiitem_dt} );  

		listView.setAdapter(mSimpleAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.huiyuan_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) 
		{
		case android.R.id.home:
			finish();
			break;
		// Popup item ids 0, 1 and 2 are copied straight into _type, so their order must match the
		// _type meanings.
		case R.id.gotowaters_item: 
		{
			View v = this.findViewById(R.id.gotowaters_item);
			PopupMenu popupMenu = new PopupMenu(this, v);
			Menu menu = popupMenu.getMenu();
			menu.add(0, 0, 0, "充值流水表");
			menu.add(0, 1, 0, "消费流水表");
			menu.add(0, 2, 0, "积分流水表");
			popupMenu
			.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menu) {
					int type=menu.getItemId();
					_type=type;
					refreshWaterDatas();
					return true;
				}
			});
			popupMenu.show();
		}					
		break;
		case R.id.justprint_item:
			// An empty list prints nothing and shows no message.
			if (this.waterList.size()<=0) {
				
			}
			else
			{
				List<Object[]> printlist=new ArrayList<Object[]>();

				String hyname=this._huiyuanItem.getName()+":"+
						this.getTitle();

				// The header reuses the on-screen amount-column text, so it follows the current
				// _type.
				printlist.add(new Object[]{"序号",this.tvmiddlenameTextView.getText().toString(),"内容","日期"});

				float total=0.0f;

				// Walks from the last entry to the first while row counts up from 1, so the last
				// entry is printed as row 1.
				for(int i=waterList.size()-1,row=0;i>=0;i--)
				{
					HyWaterItem waterItem=this.waterList.get(i);

					String magic_string="";
					if(waterItem.getMagic()==0)
						magic_string="充值";
					else if(1==waterItem.getMagic())
						magic_string="充积分";
					else if(2==waterItem.getMagic())
						magic_string="减积分";
					else if(3==waterItem.getMagic())
						magic_string="充积分(结账)";
					else if(4==waterItem.getMagic())
						magic_string="减金额(结账)";
					else if(5==waterItem.getMagic())
						magic_string="减积分(兑换)";
					else if(6==waterItem.getMagic())
						magic_string=waterItem.getInfo();

					printlist.add(new Object[]{
							String.valueOf(++row),
							new DecimalFormat("0.00").format(waterItem.getData()),			
									magic_string,
									waterItem.getWaterdt().substring(5,16)});

					total+=(2==waterItem.getMagic()||5==waterItem.getMagic()) ? -waterItem.getData() : waterItem.getData();
				}

				printlist.add(new Object[]{
						"合计",
						new DecimalFormat("0.00").format(total),			
						"",
						""});

				PrintFuncTable pt = new PrintFuncTable("",hyname,printlist,true);
				LocalPrintQunueBt localbt= GlobalVar.jabberserver.getLocalQunueBT();
				// Without a local print queue nothing is queued and no dialog appears; the
				// confirmation is shown only after the job is queued.
				if (localbt!=null) {
					localbt.addToQunue(pt);
					Log.d("ServeOneJabber", "一个查询出品报表打印机任务投入到队列");						
					
					AlertDialog ad = new AlertDialog.Builder(this) 
							.setMessage("会员流水表打印任务已提交!").setPositiveButton(
									R.string.okay, 
									null) 
									.create(); 
					ad.setCanceledOnTouchOutside(true);
					ad.show();
				}
			}
			break;					
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	private class QueryPersonnelWatersTask extends AsyncTask<String, Void, Boolean> {
		private String errorString;
		private List<HyWaterItem> loadedList=new ArrayList<HyWaterItem>();

		@Override
		protected void onPostExecute(final Boolean success) {					
			// waterList is replaced before success is checked, so after a failure it holds
			// whatever entries were parsed before the error.
			waterList=loadedList;
			if (success) {
				if(waterList.size()>0)
				{
					showChongzhiWaterList();
				}
				else
				{
					listView.setAdapter(null);
					Toast.makeText(HyPersonnelWaterActivity.this,"无数据!",Toast.LENGTH_SHORT).show();;
				}
			} else {
				Toast.makeText(HyPersonnelWaterActivity.this,errorString,Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String responseJsonMessage=WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-huiyuan-page.aspx",params[0]);

			boolean ret=false;

			JSONTokener jsonParser;
			try
			{
				jsonParser = new JSONTokener(responseJsonMessage);
			}
			catch(Exception e)
			{
				errorString = e.toString();
				return ret;
			}

			JSONObject postjson=new JSONObject();
			try 
			{
				// Expects an object whose code is "success" with a waters array, or "error" with
				// an error-string field; a missing field or wrong type falls into the catch, which
				// uses the exception text as the message.
				postjson = (JSONObject) jsonParser.nextValue();

				String code=postjson.getString("code");
				if(code.compareTo("success")==0)
				{
					JSONArray jArray=postjson.getJSONArray("waters");

					for (int i = 0; i < jArray.length(); i++) 
					{
						JSONObject json=jArray.getJSONObject(i);

						int id=json.getInt("id");
						int magic=json.getInt("magic");
						float data=(float)json.getDouble("data");
						String waterdt=json.getString("waterdt");
						String info=json.getString("info");
						
						// Keeps code 0 for _type 0, code 6 for _type 1, and codes 1, 2, 3 and 5
						// for _type 2; code 4 is never kept.
						boolean isOK=false;
						if(0==_type)
						{
							if(0==magic)
								isOK=true;
						}
						else if(1==_type)
						{
							if(6==magic)
								isOK=true;
						}
						else if(2==_type)
						{
							if(1==magic||2==magic||3==magic||5==magic)
								isOK=true;
						}
						
						if(isOK)
						{
							HyWaterItem item=new HyWaterItem();
							
							item.setId(id);
							item.setHuiyuanid(_huiyuanItem.getId());
							item.setMagic(magic);
							item.setData(data);
							item.setWaterdt(waterdt);
							item.setInfo(info);
							
							loadedList.add(item);
						}
					}
					ret=true;
				}
				else if(code.compareTo("error")==0)
				{
					ret=false;
					errorString=postjson.getString("error-string");
				}
			}
			catch(Exception ex)
			{
				ret=false;
				errorString = ex.toString();
			}
			return ret;
		}

	}
	
}
