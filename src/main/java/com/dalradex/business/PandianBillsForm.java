/*
 * Lists stocktaking bills for a date range as a hand-built table and lets the user edit, void,
 * print or view each one. Both the initial current-month load and a range picked from the menu go
 * through loadBettwenTimesFragment. It stores the range, clears pdbillItems and runs
 * QueryTimesWatersTask, whose background query fills that list before showBusinessItems redraws
 * every row. Tapping a row looks the bill up by its number, which is stored as the row tag. Edited
 * or new bills come back through onActivityResult and are merged into the list only when their
 * date lies inside the stored range.
 */
package com.dalradex.business;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.ActivityCollector;
import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.SelectDtUtil;
import com.dalradex.inventory.R;
import com.dalradex.print.LocalPrintQunueBt;
import com.dalradex.print.PrintFuncPandianBill;
import com.dalradex.query.PublicQuery;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.ChooseItem;
import com.dalradex.structs.PdianBillItem;
import com.dalradex.utils.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PandianBillsForm extends SwyActivity 
{
	private TextView tv_titleView=null;
	private LinearLayout ll_linearLayout=null;
	/**
	 * Filled by the background query and read by the table, the row listeners and
	 * onActivityResult.
	 */
	private List<PdianBillItem> pdbillItems=new ArrayList<PdianBillItem>();
    /**
     * Column widths in pixels, indexed by cell position, so a row passed to appendOnceToTable can
     * have at most eight cells.
     */
    private Integer[] TBWIDTH={100,200,150,150,150,200,120,200};
    
	 /**
	  * Bounds of the current query in the form built by loadCurrMonthFragment; plain string
	  * comparison against a bill's dt decides whether a returned bill belongs in the list.
	  */
	 private String _querystartString="";
	 private String _querystopString="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pandian_bill_report);
		setTitle("盘点单管理");
		final ActionBar actionBar = getActionBar();
		// XOR flips only the home-as-up flag, because the mask limits the change to that bit; the
		// home press is handled in onOptionsItemSelected.
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				^ ActionBar.DISPLAY_HOME_AS_UP
				, ActionBar.DISPLAY_HOME_AS_UP);
		
		tv_titleView=(TextView)findViewById(R.id.tv_title);
		ll_linearLayout=(LinearLayout)findViewById(R.id.ll_tablecontent);		
		
		loadCurrMonthFragment();				
	}    
        
	private View createonceview(String stringval,int width,int fontcolor)
    {    
        TextView tv=new TextView(this);
        tv.setText(stringval);        
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        // White means "keep the default text color", so white text is never set here.
        if (fontcolor!=Color.WHITE) tv.setTextColor(fontcolor);
        tv.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));        
        
        return tv;       
    }
    
    private View getspaceview()
    {
    	View v=new View (this);
        v.setBackgroundColor(Color.LTGRAY);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
        return v;        
    }
    
    private View getlineview()
    {
    	View v=new View (this);
        v.setBackgroundColor(Color.LTGRAY);
        v.setLayoutParams(new ViewGroup.LayoutParams(1,ViewGroup.LayoutParams.MATCH_PARENT));
        return v;        
    }
    
    /**
     * Builds one table row: each cell gets its column's width, with one-pixel vertical dividers
     * between cells and a one-pixel horizontal line after the row. A non-empty tag gives the row
     * the selector background. The listener is attached to every row, but the header's empty tag
     * finds no bill, so tapping it does nothing.
     */
    private void appendOnceToTable(Object[] sss,int bkcolor,int fontcolor,String tag)
    {
    	LinearLayout lv=new LinearLayout(this);
    	lv.setOrientation(LinearLayout.HORIZONTAL);
    	lv.setGravity(Gravity.CENTER_VERTICAL);
    	// White again means default, so data rows get their look from the selector instead.
    	if (bkcolor!=Color.WHITE) lv.setBackgroundColor(bkcolor);
    	lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	lv.setPadding(0, 5, 0, 5);
    	for (int i=0;i<sss.length;i++)
    	{
    		lv.addView(createonceview(sss[i].toString(),TBWIDTH[i],fontcolor));
    		if (i<sss.length-1) lv.addView(getlineview());
    	}
    	lv.setTag(tag);
    	
		if (tag!="")
		{
			lv.setClickable(true);	
			lv.setBackground(this.getResources().getDrawable(R.drawable.tablerowselector));	
		}	
		lv.setOnClickListener(new OnChooseItemClickListener()); 	            
		
    	ll_linearLayout.addView(lv);
    	ll_linearLayout.addView(getspaceview());
    }  
    
    //按单据编号获得盘点单
    private PdianBillItem getPdBillItem(String id)
    {
        // Linear search by exact bill number; the first match wins, and null means the bill is not
        // in the current list.
        for (PdianBillItem m:pdbillItems)
        {
        	if (m.number.compareTo(id)==0)
            {
                return m;                    
            }
        }
        return null;
    }
    
    /**
     * Same match as getPdBillItem, but it returns the position so a replaced bill can go back into
     * the same row; -1 when absent.
     */
    private int getPdBillIndex(String id)
    {
    	for (int i=0;i<pdbillItems.size();i++)
    	{
    		if (pdbillItems.get(i).number.compareTo(id)==0) return i;
    	}    	
    	return -1;
    }
    

    //显示票据数据业务
  	private void showBusinessItems()
  	{
  		// Redraws from scratch: the header row, then one row per bill, with totals recomputed from
  		// its encoded goods list.
  		ll_linearLayout.removeAllViews();
  		
  		appendOnceToTable(new Object[]{"序号","单据编号","盘点状态","盘亏金额(元)","盘盈金额(元)","业务日期","操作员","备注"},getResources().getColor(R.color.hemoucolor),Color.WHITE,"");
  		
  		for (int i=0;i<pdbillItems.size();i++)
  		{	
  			PdianBillItem m=pdbillItems.get(i);	  			
  			List<ChooseItem> lsg=PlatformFunc.decodeGoodsFromString(m.goodslist);
  			float pricezong=0;
  			float costzong=0;
  			for (int j=0;j<lsg.size();j++)
  			{
  				ChooseItem ck=lsg.get(j);
  				costzong+=ck.count*ck.cost;
  				pricezong+=ck.price*ck.cost;
  			}
  			
  			// Status and the two amount columns come from comparing the two sums. With costzong 50
  			// and pricezong 30, the row shows 盘亏 with 20 in the loss column and 0 in the gain
  			// column. Equal sums give 盘平 and two zeros.
  			String stypestring="盘平";
  			if (costzong>pricezong) stypestring="盘亏";
  			if (pricezong>costzong) stypestring="盘盈";
  			float pk=0f;
  			float pl=0f;
  			if (pricezong<costzong)
  			{
  				pk=costzong-pricezong;
  			}
  			if (pricezong>costzong)
  			{
  				pl=pricezong-costzong;
  			}
  			
  			String bbysbc=String.valueOf(i+1);
  			// A voided bill (state -1) shows 作废 instead of its sequence number and is drawn in
  			// magenta. Its number is still the tag, so it stays tappable.
  			if (m.state==-1) bbysbc="作废";
  			appendOnceToTable(new Object[]{bbysbc,
  					m.number,stypestring,
  					GlobalVar.getF2(pk),
  					GlobalVar.getF2(pl),
  					m.dt,
  					PlatformFunc.getWorkerName(m.workerid),
  					m.info
  					},Color.WHITE,m.state==-1?Color.MAGENTA:Color.WHITE,m.number);
  		}  		
  	}
  	
  	private class OnChooseItemClickListener implements View.OnClickListener
    {
        public void onClick(final View v) 
        {
            String tagstring=v.getTag().toString().trim();
            final PdianBillItem sb=getPdBillItem(tagstring);
            // Tags that match no loaded bill, such as the header's empty one, are ignored.
            if (sb==null) return;
            
            new AlertDialog.Builder(PandianBillsForm.this)
			.setTitle(tagstring)
	  		.setItems(R.array.billmanage
	  		, new DialogInterface.OnClickListener()
	      		{
	      			public void onClick(DialogInterface dialog, int which) 
	      			{
	      				switch (which)
	      				{
	      					case 0://修改
	      						// Voided bills can't be opened for editing; an edit comes back
	      						// through onActivityResult with request code 0x1000.
	      						if (sb.state!=-1)
	    						{
	      							Intent intent=new Intent(PandianBillsForm.this,PandianForm.class);
	      	    					intent.putExtra("pdbillitem",sb);
	      	      					startActivityForResult(intent, 0x1000);
	    						} else
	    						{
	    							Toast.makeText(PandianBillsForm.this, "已作废单据不能修改", Toast.LENGTH_SHORT).show();
	    						}
	      						break;
	      					case 1://作废
	      						if (sb.state!=-1)
	    						{
	      							AlertDialog.Builder builder = new AlertDialog.Builder(PandianBillsForm.this);
	    							builder.setTitle("确定作废 ["+sb.number+"] 此单据，作废后无法恢复?");
	    							builder.setPositiveButton(R.string.blankout, new DialogInterface.OnClickListener() 
	    							{
	    								@Override
	    								public void onClick(DialogInterface dialog, int which) 
	    								{
	    									// The server void runs only after this second
	    									// confirmation, and the local list changes only once
	    									// the reply parses.
	    									new BlankOutThisBillTask(sb.number).execute();
	    								}
	    							});
	    							builder.setNegativeButton(R.string.cancel, null);
	    							builder.create().show();
	    						} else
	    						{
	    							Toast.makeText(PandianBillsForm.this, "已作废单据不能再次作废", Toast.LENGTH_SHORT).show();
	    						}						
	      						break;
	      					case 2://打印
	      						PrintFuncPandianBill pfpb=new PrintFuncPandianBill(sb);
								LocalPrintQunueBt pqb=GlobalVar.jabberserver.getLocalQunueBT();
								// Printing is queued only when a local print queue exists;
								// otherwise this choice does nothing.
								if (pqb!=null) pqb.addToQunue(pfpb);								
	      						break;
	    					case 3://查看
	    						// View mode passes onlyshow=true and uses startActivity, so
	    						// nothing comes back to merge; this also works for voided bills.
	    						Intent intent=new Intent(PandianBillsForm.this,PandianForm.class);
	    						intent.putExtra("pdbillitem",sb);
								intent.putExtra("onlyshow", true);
								startActivity(intent);
	    						break;	    					
	      				}
	      			}
	      		}
	      		).create().show();               
        }
    }
  	
    /**
     * Stores the range for the filtering in onActivityResult, shows it in the title and reloads
     * the list from scratch.
     */
    private void loadBettwenTimesFragment(String dt1,String dt2)
    { 
        _querystartString=dt1;
        _querystopString=dt2;
        
    	tv_titleView.setText("时段\n["+dt1+" 至 "+dt2+"]");        
        pdbillItems.clear();
        new QueryTimesWatersTask().execute(dt1,dt2);                                         
	}
	
	private void loadCurrMonthFragment()
	{
		Calendar c=Calendar.getInstance(Locale.CHINA);
		int year=c.get(Calendar.YEAR);			//年.	
		int month=c.get(Calendar.MONTH)+1;		//月	
		int day=c.get(Calendar.DATE);			//日
		
		String s1,s2;
		// Range runs from day 01 of the current month at 00:00:00 to today at 23:59:59, e.g. on
		// day 7 it ends with day 07 23:59:59.
		s1=year+"-"+GlobalVar.formatZero(month)+"-"+"01 00:00:00";
		s2=year+"-"+GlobalVar.formatZero(month)+"-"+GlobalVar.formatZero(day)+" 23:59:59";
		loadBettwenTimesFragment(s1, s2);
	}	
  	
  	private class QueryTimesWatersTask extends AsyncTask<String, Void, Boolean> 
    {
        private ProgressDialog dialog;
    
        @Override
        protected void onPreExecute() 
        {
        	// Modal progress dialog that stays up until onPostExecute dismisses it, whether or not
        	// the query succeeded.
        	dialog =ProgressDialog.show(PandianBillsForm.this, "", "正在查询数据，请稍候...");            
        	ActivityCollector.closeWith(PandianBillsForm.this, this, dialog);
        }
    
        @Override
        protected void onPostExecute(final Boolean success) 
        {
            if (success)
            {
            	showBusinessItems();
            }
            else
            {
                Toast.makeText(PandianBillsForm.this, "查询失败?",
                        Toast.LENGTH_SHORT).show();
            }
            if ( dialog!= null) 
            {
                dialog.dismiss();
            }
        }
    
        @Override
        protected void onCancelled() 
        {
            super.onCancelled();
        }
    
        @Override
        protected Boolean doInBackground(String... params) 
        {
            // Fills pdbillItems directly from the background thread, after
            // loadBettwenTimesFragment has cleared it, and reports whether the query succeeded.
            return PublicQuery.getPandianReportByDt(params[0], params[1],true,pdbillItems);
        }        
    }
  	
  	private class BlankOutThisBillTask extends AsyncTask<Void, Void, String> 
 	{
 		private String _billnumber="";
 		public BlankOutThisBillTask(String _billnumber) 
 		{
			super();
			this._billnumber = _billnumber;
		}

		@Override
 		protected void onPreExecute() 
 		{				
 			ProgressDialogUtil.showProgressDialog(PandianBillsForm.this, "正在作废单据...");
 		}

 		@Override
 		protected void onPostExecute(String sbc) 
 		{	
 			ProgressDialogUtil.dismiss();
 			
 			if (sbc==null||sbc.length()==0) 
 			{
 				Toast.makeText(PandianBillsForm.this, "作废失败?", Toast.LENGTH_SHORT).show();
 			} else
 			{
 				try 
 				{
 					// The reply must be a JSON object with number and goodslist. getString throws
 					// when either is missing, which skips the stock update and the state change
 					// below.
 					JSONObject job = (JSONObject) new JSONTokener(sbc).nextValue();	
 					
 					job.getString("number");
 					job.getString("goodslist");	

					// Applies the returned nsbc data to local goods stock before marking the bill
					// voided and redrawing the table.
					PlatformFunc.updateNsbcDatsToGoods(job.getString("nsbc"));							//更新盘点库存商品数量
 					
 					PdianBillItem bc=getPdBillItem(_billnumber);
					bc.state=-1;
					showBusinessItems();
 				} catch (Exception e) 
 				{
 					Toast.makeText(PandianBillsForm.this, "作废失败?", Toast.LENGTH_SHORT).show();
 				}		
 			}
 		}

 		@Override
 		protected String doInBackground(Void... params) 
 		{
 			// Posts the void command with the URL-encoded phone and bill number; the reply string
 			// goes to onPostExecute.
 			return WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-pandian-page.aspx", "code=black-out-pandian&phone="+encodeParam(GlobalVar.current_phone)+"&number="+encodeParam(_billnumber));
 		}
 	}  	

  	/**
  	 * URL-encodes as UTF-8 so characters such as & or spaces can't split the form body.
  	 * String.valueOf turns null into "null", and an UnsupportedEncodingException falls back to the
  	 * raw text.
  	 */
  	private static String encodeParam(Object value)
  	{
  		String s=String.valueOf(value);
  		try
  		{
  			return URLEncoder.encode(s, "UTF-8");
  		} catch (UnsupportedEncodingException e)
  		{
  			return s;
  		}
  	}
  	  	  	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reports_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {		        
        switch (item.getItemId()) 
        {
        	case R.id.choosereports_item:
        		// The chosen range reloads the list the same way the start-up load does.
        		SelectDtUtil sl=new SelectDtUtil();
        		sl.setSelectDtOnOkListener(new SelectDtUtil.OnSelectDtOnOkListener()
        		{
        			@Override
        			public void onSelectedReturn(String dt1,String dt2) 
        			{
        				loadBettwenTimesFragment(dt1, dt2);	
        				
        			}
        		});
    			sl.PopUpDt(this);
    			break;
            case android.R.id.home:
            	finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// 0x1001 from the edit screen is treated as a new bill, appended only when its dt falls
		// inside the current range.
		if (requestCode==0x1000&&resultCode==0x1001)
		{
			PdianBillItem sb=(PdianBillItem)intent.getSerializableExtra("pdbillitem");
			if (sb.dt.compareTo(_querystartString)>=0&&sb.dt.compareTo(_querystopString)<=0)
			{
				pdbillItems.add(sb);	
				showBusinessItems();				
			}
		} else
		if (requestCode==0x1000&&resultCode==0x1002)
		{
			// 0x1002 is an updated bill: the old entry is removed by number, and the new one goes
			// back at the same index only if its dt is still in range. Moving a bill's date out of
			// range therefore drops it from the table.
			PdianBillItem sb=(PdianBillItem)intent.getSerializableExtra("pdbillitem");
			int x=getPdBillIndex(sb.number);
			if (x>=0)
			{
				pdbillItems.remove(x);
				if (sb.dt.compareTo(_querystartString)>=0&&sb.dt.compareTo(_querystopString)<=0)
				{
					pdbillItems.add(x, sb);	
				}
				showBusinessItems();					
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);		
	}	
}
