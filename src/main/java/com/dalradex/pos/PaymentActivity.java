/*
 * Runs the checkout screen for a point-of-sale sale or return. It reads the goods total, optional
 * member and member type, seller and goods list from the starting Intent, then lets the cashier
 * apply a discount and drop the fractional part of the amount due. Three buttons choose the
 * payment: cash or another configured type, member balance, or scan pay. The cash, member-balance
 * and successful scan routes all end in gotoPayment. That method runs PaymentTask, which first
 * posts a member request when a member is set and not yet handled, then posts the bill, updates
 * goods from the returned "nsbc" data, and hands the bill back to the caller. All routes read the
 * money fields that refreshMoneys derives, so refreshMoneys must run again after the total or the
 * discount changes.
 */
package com.dalradex.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.PlatformFunc;
import com.dalradex.dialog.InputDataDialog;
import com.dalradex.inventory.R;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.structs.HuiyuanItem;
import com.dalradex.structs.HytypeItem;
import com.dalradex.structs.PosBillItem;
import com.dalradex.utils.ProgressDialogUtil;
import com.dalradex.wxpay.ScanPayActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PaymentActivity extends SwyActivity
{
	private LinearLayout ll_pospaypage = null;
	private TextView tv_willpaymoney = null;
	private TextView tv_lingtoumoney = null;
	private TextView tv_kouchumoney = null;
	private EditText et_realpaymoney = null;
	
	private Button bt_clearlingtoumoney = null;
	private Button bt_kouchumoney = null;
	private Button bt_payment = null;
	private Button bt_payment_huiyuan = null;//会员支付
	private Button bt_payment_scan = null;//扫码支付	
	private String _goodslist = "";
	private String _businessman = "";//销售人(兼职员工)
	private boolean _posmodel = true;//用于判断是POS销售模式还是退款模式
	
	private float _allmoney = 0.0f;//商品合计金额
	private float _lingtoumoney = 0.0f;//零头金额
	private float _kouchumoney = 0.0f;//扣除金额(优惠)
    /**
     * Derived only in refreshMoneys as _allmoney minus _kouchumoney, with the fractional part
     * dropped when _is_clearzero is set. Every payment route and both server requests read it.
     */
    private float _paymoney = 0.0f;//省零后支付金额
    private float _realmoney = 0.0f;//实付金额
    private float _zhaoling = 0.0f;//找零金额
    private HuiyuanItem _huiyuanItem = null;//会员账户
    private HytypeItem _hytypeItem = null;//会员类型设置
    /**
     * Set by PaymentTask once the member request succeeds and never reset, so resubmitting after a
     * failed bill post sends only the bill and not the member request again.
     */
    private boolean _huiyuandone = false;//会员账户已处理，重试只提交订单
    
    /**
     * One-way switch: the button that sets it is disabled at the same moment, and nothing in this
     * activity clears it.
     */
    private boolean _is_clearzero = false;//是否省零--去掉零头
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//隐藏顶部电池条..
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		 //保持屏幕长亮,不息屏...........
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
		
		setContentView(R.layout.pospay);
		 this.setFinishOnTouchOutside(true);//点击窗口外的时候关闭对话框
		 
		 Intent it = getIntent();
		 // Both values start at the total; the refreshMoneys call at the end of onCreate
		 // recomputes _paymoney from the discount.
		 _allmoney = _paymoney = it.getFloatExtra("money", 0.0f);//商品合计金额
		 _posmodel = it.getBooleanExtra("posmodel", true);//是收款 还是 退款模式	
		 
		 // Either value may be null; the member-pay button, the member request and the bill's
		 // member fields each check both before use.
		 _huiyuanItem = (HuiyuanItem)it.getSerializableExtra("huiyuan");//会员账户.可能为空的哦.................................
		 _hytypeItem = (HytypeItem)it.getSerializableExtra("hytype");//会员类型设置.可能为空的哦.................................
		 _businessman = it.getStringExtra("businessman");//销售人员(非全职)
		 _goodslist = it.getStringExtra("goodslist");
		 
		 if(!_posmodel)
		 {
			 setTitle("结算[退货]");		
		 }
		 else
		 {
			 setTitle("结算");	
		 }
		 
		 ll_pospaypage = (LinearLayout)findViewById(R.id.ll_pospaypage);
		 tv_willpaymoney = (TextView)findViewById(R.id.tv_willpaymoney);
		 tv_lingtoumoney = (TextView)findViewById(R.id.tv_lingtoumoney);
		 tv_kouchumoney = (TextView)findViewById(R.id.tv_kouchumoney);
		 et_realpaymoney = (EditText)findViewById(R.id.et_realpaymoney);
		 
		 bt_clearlingtoumoney = (Button)findViewById(R.id.bt_clearlingtou);
		 bt_kouchumoney = (Button)findViewById(R.id.bt_kouchumoney);//优惠金额
		 bt_payment = (Button)findViewById(R.id.bt_payment);//现金支付
		 bt_payment_scan = (Button)findViewById(R.id.bt_payment_scan);//扫码支付
		 bt_payment_huiyuan = (Button)findViewById(R.id.bt_payment_huiyuan);
		 
		 if(!_posmodel)
		 {
			bt_payment_scan.setVisibility(View.GONE);//退货没有扫码支付
			ll_pospaypage.setBackgroundColor(getResources().getColor(R.color.firebrick));
		 }
		
		tv_willpaymoney.setText(GlobalVar.getSmartF(_allmoney));
		
		et_realpaymoney.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Resetting the text and then selecting all lets the cashier's first keystroke
				// replace the prefilled amount.
				et_realpaymoney.setText(et_realpaymoney.getText().toString());//并不是必需,只是为了让程序完整
				Selection.selectAll(et_realpaymoney.getText());//自动全选中..............................................
			}
		});
		
		bt_clearlingtoumoney.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View arg0)
			{
				_is_clearzero = true;
				bt_clearlingtoumoney.setEnabled(false);
				refreshMoneys();				
			}
		});//省零
		
		bt_kouchumoney.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				SetYouHui();				
			}
		});//设置优惠金额
		
		bt_payment.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				ChooseCashPayType();				
			}
		});//现金支付
				
		bt_payment_scan.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				//扫码支付.....................
				if(_paymoney > 0.0f)
				{
					new GetWxpayFromServerTask().execute();					
				}
				else
				{
					Toast.makeText(PaymentActivity.this, "支付金额无效!", Toast.LENGTH_SHORT).show();
				}				
			}
		});//扫码支付
		
		bt_payment_huiyuan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//会员账户支付
				if(_huiyuanItem != null && _hytypeItem != null)
				{
					// Allows the balance to fall short by under about 0.009 to absorb float
					// rounding; for example, a balance of 10.00 against 10.005 due gives -0.005
					// and is accepted.
					if((_huiyuanItem.getMoneys() - _paymoney) < -0.0090001 )
					{
						Toast.makeText(PaymentActivity.this, "会员金额不足!", Toast.LENGTH_LONG).show();
					}
					else
					{
						// A member-balance payment has no change, uses pay type 2, and passes true
						// so the member request is flagged as a balance payment.
						_realmoney = _paymoney;//实付是应付
						_paytype = 2;
						_zhaoling = 0.0f;						
						gotoPayment(true);
					}
				}
				else
				{
					Toast.makeText(PaymentActivity.this, "请选择会员!", Toast.LENGTH_SHORT).show();				
				}
			}
		});//会员账户支付....................
		
		// Fills the remainder and real-paid fields before any button is pressed.
		refreshMoneys();
	}
	
	private void refreshMoneys()
	{
		//刷新各种金额了............................
		this._paymoney = this._allmoney - this._kouchumoney;//应支付金额要减去优惠............
		
		if(_is_clearzero)
		{
			//选中了零头抹零............
    		String str = String.valueOf(_paymoney);
            int _pos = str.lastIndexOf(".");               
            String sub = str.substring(_pos);                
            _lingtoumoney =  Float.parseFloat(sub);
            _paymoney = Float.parseFloat(str.substring(0, _pos));                 
		}
		else
		{
			_lingtoumoney = 0.0f;
		}
		
        tv_lingtoumoney.setText(GlobalVar.getSmartF(_lingtoumoney));        
        // Prefills the real-paid amount with the due amount, so an exact payment needs no typing.
        et_realpaymoney.setText(GlobalVar.getSmartF(_paymoney));
        
        Selection.selectAll(et_realpaymoney.getText());
	}
	
	/**
	 * Sent in the bill: 0 for cash, 2 for member balance, 30 plus the list index for configured
	 * types, and the scan screen's "paytypeid" (default 11) for scan pay.
	 */
	private int _paytype = 0;//支付方式
	
	private void ChooseCashPayType()
	{
		final List<Integer> payTypes = new ArrayList<Integer>();
		final List<String> strTypes = new ArrayList<String>();
		// Reset to 0 because the dialog preselects row 0, and its listener only fires when a row
		// is tapped.
		_paytype = 0;
		
		payTypes.add(0);
		strTypes.add("现金支付");
		
		for(int i = 0; i < GlobalVar._pospayItems.size(); ++i)
		{
			if(1 == GlobalVar._pospayItems.get(i).state)//表示有效的
			{
				// The id follows the index in GlobalVar._pospayItems, not the dialog row; if item
				// 0 is inactive and item 1 is active, dialog row 1 maps to 31.
				payTypes.add(30 + i);//支付方式id从30开始
				strTypes.add(GlobalVar._pospayItems.get(i).alias);
			}			
		}
		
        AlertDialog.Builder ad = new AlertDialog.Builder(PaymentActivity.this)   
        .setIcon(R.drawable.submitok)           
        .setTitle(R.string.choosepaytype)	        
        .setSingleChoiceItems(strTypes.toArray(new String[strTypes.size()]), 
        						0, 
        		new DialogInterface.OnClickListener()
        {
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// payTypes is built in step with strTypes, so the tapped row index picks the matching
			// id.
			_paytype = payTypes.get(which);			
		}
		});
        
        ad.setPositiveButton(R.string.okay, 
        					 new DialogInterface.OnClickListener()
        {           
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Every type chosen here, cash or configured, goes through the same cash check and
				// submit path.
				paymentByCash();				
			}  	 
        });    
        
        AlertDialog _dlg = ad.create();
        _dlg.setCancelable(true);
        _dlg.setCanceledOnTouchOutside(true);//点击外部区域，对话框就消失		
        _dlg.show();
	}
	
	private void paymentByCash()
	{
		String str_real = et_realpaymoney.getText().toString();			
		if(str_real.trim().length() <= 0)
		{
			Toast.makeText(PaymentActivity.this, "请输入实付金额!", 
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// If parsing fails, -100 stays, and the payment is then reported as insufficient whenever
		// the due amount is above -100.
		float _rest = -100.0f;
		try
		{
			_rest = Float.parseFloat(str_real);
		}
		catch(Exception e)
		{
			
		}
		
		float _zho = _rest - _paymoney;
		// Same 0.009 tolerance as the member check: a shortfall only counts when it is at least
		// about one cent.
		if(_zho < -0.0090001)
		{
			Toast.makeText(PaymentActivity.this, "实付金额不够!", 
					Toast.LENGTH_LONG).show();
			return;
		}
		else
		{
			// Near-zero differences become exactly 0, so 10.0 paid against 9.999999 due records no
			// change.
			if(_zho <= 0.0090001 && _zho >= -0.0090001)
			{
				_zho = 0.0f;
			}
			
			_realmoney = _rest;
			_zhaoling = _zho;				
		}		
		gotoPayment(false);
	}

	private class PaymentTask extends AsyncTask<String, Void, Boolean> 
    {
		/**
		 * Replaced by the server's "error-string" or an exception message; onPostExecute shows it
		 * when the task fails.
		 */
		private String errorString = "未知错误?";
		private boolean ispayhuiyuan = false;
		/**
		 * Filled by getPosBillString during doInBackground and returned to the caller only after
		 * the bill post succeeds.
		 */
		private PosBillItem pitem = new PosBillItem();
		
		public PaymentTask(boolean payhuiyuan)
		{
			ispayhuiyuan = payhuiyuan;
		}
		
		@Override
        protected void onPreExecute()
		{
			ProgressDialogUtil.showProgressDialog(PaymentActivity.this,"正在提交订单...");//调用自定义工具类提示框
        }
	
		@Override
        protected void onPostExecute(Boolean result)
		{        	
        	// On success the bill goes back to the caller; the progress dialog is dismissed after
        	// either outcome.
        	if (result)
        	{                    
        	    finishThisActivity(pitem);                
            } 
        	else 
        	{
            	 Toast.makeText(PaymentActivity.this, errorString, Toast.LENGTH_LONG).show();
            }         	
        	
        	ProgressDialogUtil.dismiss();//调用自定义工具类隐藏提示框
        }
        
        private String getBuildJiFenString()
        {         
        	// Points are the amount divided by the member type's score, truncated toward zero;
        	// 57.8 with score 10 gives 5, and a return gives -5. A score of 0 or less gives 0
        	// points.
        	float jifenmoney = _paymoney;
        	if(!_posmodel)
        	{
        		jifenmoney   = -1*_paymoney;//退货是负数积分
        	}
        	
        	int jifen = 0;
        	if(_hytypeItem.getScore() > 0)
        	{
        		jifen = (int)(jifenmoney/_hytypeItem.getScore());
        	}         	               
        	
        	String _phone = "";        	
            _phone = "&phone=" + GlobalVar.current_phone;  
            
            String _huiyuan = "&huiyuanid=" + _huiyuanItem.getId();//会员账号
            String _money = "&money=" + jifenmoney;
            String _jifen = "&jifen=" + jifen;
            String _date = "&dt=" + GlobalVar.getCurrentTime();	 
            
            // ispayhuiyuan is appended as "true" or "false", marking whether this is a
            // member-balance payment.
            return "code=payment-huiyuan" + _phone + _huiyuan + _money 
            						+ _jifen + _date + "&ispayhuiyuan=" + ispayhuiyuan;//pos小票的支付
        }
        
        private boolean buildJiFenQuest()
        {        	
            // Only a "success" code returns true; an "error" code copies "error-string", and any
            // other reply or a parse failure keeps the current errorString.
            String str = WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-huiyuan-page.aspx", getBuildJiFenString()); 
            
            if(str == null || str.length() <= 0)
			{
				return false;
			}
            
            boolean _ret = false;            
			try
    		{					
				JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
				String code = json.getString("code");
				
				if(code.compareTo("success") == 0)
				{
					_ret = true;
				}
				else if(code.compareTo("error") == 0)
				{
					errorString = json.getString("error-string");
				}
    		}
    		catch (Exception e)
			{
			}
            
            return _ret;
        }
	           
        private String getPosBillString()
        {
        	
			// The bill number and bill time come from the same Calendar instance, so they describe
			// the same moment.
			Calendar c = Calendar.getInstance(Locale.CHINA);         
        	 //生成订单
        	 String _pnumber = 
        			 "P" 
        			 + PlatformFunc.getDateOnly(c) 
        			 + GlobalVar.getRandomNumber();
        	 
        	 String _pdt = PlatformFunc.getDateStr(c);
        	 
             //会员相关...............................................................................................
             String huiyuan = "";
             int score = 0;
             String str_card_or_phone = "";
             
             if(_huiyuanItem != null && _hytypeItem != null)
             {
            	 huiyuan = String.valueOf(_huiyuanItem.getId());//会员ID
            	 
            	 int dijia = _hytypeItem.getScore();
            	 // Same truncated division as the member request, but on the unsigned _paymoney.
            	 score = dijia > 0 ? (int) (_paymoney/dijia) : 0;
         		 
                 String str_card = _huiyuanItem.getName();//会员名字
                 
         		 // The member identifier is the name plus the card number, or the name plus the
         		 // phone when the card number is empty.
         		 if(!"".equals(_huiyuanItem.getCardnumber()))
         		 {
         			 str_card_or_phone = str_card + " " +  _huiyuanItem.getCardnumber();//存入名字+卡号的值
         		 }
         		 else
         		 {
         			 str_card_or_phone = str_card + " " +  _huiyuanItem.getPhone();//存入名字+手机号码的串
         		 }                     
             }
             
             // Model 0 marks a sale and -1 a return, in both the posted bill and pitem.
             int _model = _posmodel ? 0 : -1;//退货是 -1 ;销售是 0
        	 
        	 // pitem mirrors the posted fields, and it also carries realmoney and zhaoling, which
        	 // are not posted.
        	 pitem.billnumber = _pnumber;
        	 pitem.goodslist = _goodslist;
        	 pitem.dt = _pdt;
        	 pitem.paytype = _paytype;
        	 pitem.youhui = _kouchumoney;
        	 pitem.hymagic = str_card_or_phone;//会员标识
        	 pitem.paymoney = _paymoney;//应支付金额是省零后的支付金额..............                     
        	 pitem.realmoney = _realmoney;
        	 pitem.zhaoling = _zhaoling;
        	 pitem.businessman = _businessman;
        	 pitem.workerid = GlobalVar._staff_phone;
        	 pitem.settleaccountid = GlobalVar._subjectItem.settleaccountid;
        	 pitem.huiyuan = huiyuan;
        	 pitem.jifen = score;
        	 pitem.model = _model;
        	 pitem.state = 0;
        	 
        	 String _phone = "";        	
             _phone = "&phone=" + GlobalVar.current_phone;        	 
             
             //销售数据
             return "code=put-pos-bill" + _phone 
	            		 + "&number=" + _pnumber 
	 					 + "&goodslist=" + _goodslist 
	                     + "&youhui=" + _kouchumoney 
	                     + "&money=" + _paymoney
	                     + "&paytype=" + _paytype
	                     + "&huiyuan=" + huiyuan
	                     + "&score=" + score
	                     + "&workerid=" + GlobalVar._staff_phone
	                     + "&businessman=" + _businessman//销售人员
	                     + "&info="
	                     + "&model=" + _model
	                     + "&settleaccountid=" + GlobalVar._subjectItem.settleaccountid
	                     + "&dt=" + _pdt;     
        }
	          
        @Override
        protected Boolean doInBackground(String... params)
        {        	
        	// The member request must succeed before the bill is posted. It runs for any payment
        	// while a member is selected, with ispayhuiyuan telling the two kinds apart.
        	if(_huiyuanItem != null && _hytypeItem != null && !_huiyuandone)
        	{
                if(!buildJiFenQuest())//网络请求且修改成功
                {
                	return false;
                }        		
                _huiyuandone = true;
        	}        
            
            String str = WebPostAndroidWorker.doInBackground("http://203.0.113.10:8050/tablet-pos-page.aspx", getPosBillString());//pos网络请求   
            
            //返回的是nsbc集合-----------------------
            boolean _ret = false;         
			if(str != null && str.length()>0)
			{   
				try
	    		{					
					JSONObject json = (JSONObject) new JSONTokener(str).nextValue();
					String nsbcdat = json.getString("nsbc");//得到nsbc集合
					
					// Success requires an "nsbc" key in the reply and an update that does not
					// throw; any exception sets the error text instead.
					PlatformFunc.updateNsbcDatsToGoods(nsbcdat);
					_ret = true;
	    		}
	    		catch (Exception e)
				{
					// The prefix tells the cashier that the member account was already changed
					// even though the bill failed.
					errorString = (_huiyuanItem != null && _hytypeItem != null ? "会员账户已处理,但" : "") + "提交订单失败? " + e.getMessage();
				}				
			}
			else
			{
				errorString = "提交订单失败?";
			}
			return _ret;
        }        
     }	
	
    private class GetWxpayFromServerTask extends AsyncTask<String, Void, String>       
	{       
        @Override
        protected void onPreExecute()        	
	       {        		
	           ProgressDialogUtil.showProgressDialog(PaymentActivity.this,"正在获取数据...");//调用自定义工具类提示框        		
	       }     
	
	   @Override
	   protected void onPostExecute(String result) 
	       {        	
	    	ProgressDialogUtil.dismiss();//调用自定义工具类隐藏提示框        	
	        if(result != null && result.length() > 0)
	        {
	         	try
	         	{
	         		JSONObject json = (JSONObject) new JSONTokener(result).nextValue();	         		
	         		// getString throws if "shanghuhao" is absent, which lands in the catch and
	         		// shows the failure toast.
	         		String user_shanghuhao = json.getString("shanghuhao");     
	         		String paytype = "wx";
												
					// The pay type defaults to "wx" when the reply omits it or sets it to null.
					if(!json.isNull("paytype"))
					{
						paytype = json.getString("paytype"); 
					}
					
					if(user_shanghuhao.length() > 0 && paytype.length() > 0)
					{
						// Converts to the smallest unit by rounding; 12.34 becomes 1234.0, which
						// rounds to "1234".
						String _money_fen = String.valueOf(Math.round(_paymoney*100.0));//分
						
						Intent it = new Intent(PaymentActivity.this, ScanPayActivity.class);   
						it.putExtra("paytype", paytype);//表明需要特定的支付方式
						it.putExtra("paymoney", _money_fen);//设置支付金额...............最小单位为分............						
				        // The outcome returns through onActivityResult with request code 8210.
				        startActivityForResult(it, 8210);//扫码控制界面		
					}
					else
					{
						AlertDialog  _dlg = new AlertDialog.Builder(PaymentActivity.this)
						.setTitle("提示") 
						.setMessage(getResources().getString(R.string.wxpaypromit))
						.setNegativeButton(R.string.cancel, 
						null).create();					    					
						_dlg.setCanceledOnTouchOutside(true);//点击外部区域，对话框就消失
						_dlg.show();
					}	         		
	         	}
	         	catch(Exception e)
				{
					Toast.makeText(PaymentActivity.this, "获取数据失败?", Toast.LENGTH_SHORT).show();
				}
	        }  
	        else
	        {
	         	Toast.makeText(PaymentActivity.this, "获取数据失败?", Toast.LENGTH_SHORT).show();
	        }
	    }
	
	    @Override
	    protected String doInBackground(String... arg0)
	    {
	    	//------取得商户号............................
	        String strUrl = "http://203.0.113.10:8050/tablet-dynamic-page.aspx";
	        String sdat = "code=get-scan-pay-shanghuhao&phone=" + GlobalVar.current_phone;                                                               
	        
	        return WebPostAndroidWorker.doInBackground(strUrl, sdat);
	    }
	}    
    
	/**
	 * Returns the bill to the caller under "billitem" with result code 8211, then closes.
	 */
	private void finishThisActivity(PosBillItem item)
	{	 				
 	   hideKeyboard();
 	   Intent intent = new Intent();        	   
 	   intent.putExtra("billitem", item);
               
       setResult(8211, intent);                
       finish();  
	}
	
	private void gotoPayment(boolean ispayhuiyuan)
	{
		new PaymentTask(ispayhuiyuan).execute();
	}
	
    @Override
	protected void onActivityResult(int requestCode, 	int resultCode, Intent data) 
	{    			
		// On scan success, the due amount counts as paid with no change, and the bill is submitted
		// through the same PaymentTask as cash but with ispayhuiyuan false.
		if(8210 == requestCode && 1114113 == resultCode)
		{
			Toast.makeText(this, "支付成功!", Toast.LENGTH_LONG).show();
			
			_paytype = data.getIntExtra("paytypeid", 11);
			_realmoney = _paymoney; //实付是应付
			_zhaoling = 0.0f;				

			gotoPayment(false);//去支付...........
		}
		else if(8210 == requestCode && 1114114 == resultCode)
		{
			String tmp = data.getStringExtra("errorstring");
			Toast.makeText(this, "支付失败? " + tmp, Toast.LENGTH_LONG).show();					
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);			
		}
        
    }	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // 事件处理
	    switch (item.getItemId()) 
	    {	    
		    // Both back actions close the screen without setting a result, so no bill is returned.
		    case android.R.id.home://点击了返回按钮
		    case R.id.mback_item://点击了返回按钮_menu
		    	hideKeyboard();
		    	finish();
		    return true;
	    }
	    return super.onOptionsItemSelected(item);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.back_menu, menu);
	    return true;
    }
    
    private void hideKeyboard()
     {			
     	 InputMethodManager inputManager =
                 (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
     	 if(inputManager.isActive())
 		  {
     		// Hides the keyboard only when a focused view with a window token exists.
     		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
     			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                     InputMethodManager.HIDE_NOT_ALWAYS);
 		  }		
     }
     
     private void SetYouHui()
     {
    	InputDataDialog idialog = new InputDataDialog();//自定义的窗口.......
    	idialog.setInputOkListener(new InputDataDialog.OnInputOkListener() 
    	{
				
				@Override
				public void onInputData(String iptdat) 
				{
					// Empty input leaves the discount unchanged; non-empty input replaces it
					// rather than adding to it.
					if(iptdat.length() > 0)
					{
						float xx = Float.parseFloat(iptdat);
						_kouchumoney = xx;
						// Recomputes before the label update, so _paymoney and the prefilled real
						// amount reflect the new discount, with the fractional part dropped again
						// if clearing is on.
						refreshMoneys();
						tv_kouchumoney.setText(GlobalVar.getSmartF(xx));//优惠金额.....................
					}					
				}
			});
    	
    	
		// Opens the input dialog prefilled with the current discount.
		idialog.Begin(this, "设置优惠金额", 1, GlobalVar.getSmartF(_kouchumoney));
     }
}
