/*
 * Edits one employee's permission set as a grid of checkboxes and hands the edited set back to the
 * caller. onCreate first binds every box and attaches listeners in initCheckboxs. It then decodes
 * the incoming "power" extra through Power.putPower and copies each flag onto its box in
 * setCheckboxState. Choosing save runs slotokay, which reads each box back into a fresh Power,
 * serializes it with toString and returns it under the same "power" extra with result code 4099.
 * The four methods that touch the boxes map the same fields one to one, so a new permission needs
 * a field plus a line in each of them.
 */
package com.dalradex.base;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;
import com.dalradex.utils.Power;

public class PowerActivity  extends SwyActivity {
	/**
	 * Holds the serialized permission string: the caller's value after onCreate, replaced by the
	 * edited value just before the activity finishes.
	 */
	private String _power="";
	/**
	 * The select-all box only drives the other boxes; its own state is never loaded from or
	 * written into the Power value.
	 */
	private CheckBox cb_chooseall;

	private CheckBox cb_goods;
	private CheckBox cb_costbuy;
	private CheckBox cb_customer;
	private CheckBox  cb_supplier;
	private CheckBox cb_unit;
	private CheckBox cb_worker;
	private CheckBox cb_vip;
	private CheckBox cb_salebill;
	private CheckBox cb_salebillmanage;	
	private CheckBox cb_saleback;
	private CheckBox cb_salebackmanage;
	private CheckBox cb_buybill;
	private CheckBox cb_buybillmanage;	
	private CheckBox cb_buyback;
	private CheckBox cb_buybackmanage;
	private CheckBox cb_pandian;
	private CheckBox cb_pandianmanage;
	private CheckBox cb_querystock;
	private CheckBox cb_salereport;
	private CheckBox cb_buyreport;
	private CheckBox cb_jinyingzhuangkuang;
	private CheckBox cb_profit;
	private CheckBox cb_yejireport;
	private CheckBox cb_receviable;
	private CheckBox cb_receviablemange;	
	private CheckBox cb_payment;
	private CheckBox cb_paymentmanage;
	private CheckBox cb_dayshouzhi;
	private CheckBox cb_settleaccount;
	private CheckBox cb_moneywater;
	private CheckBox cb_systembaseinfoset;
	
	//pos机权限
	private CheckBox cb_pos_salereport;
	private CheckBox cb_pos_jinyingzhuangkuang;
	private CheckBox cb_pos_shouyingreport;
	private CheckBox cb_pos_yejireport;
	private CheckBox cb_pos_paytype;
	private CheckBox cb_pos_work;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powermanage);
		setTitle("员工权限分配");
		ActionBar actbar = getActionBar();
		// XOR flips only the home-as-up bit of the current options, and passing that bit as the
		// mask leaves every other option unchanged; if the bit was off the up arrow appears, if it
		// was already on it is removed.
		int th = actbar.getDisplayOptions()^android.app.ActionBar.DISPLAY_HOME_AS_UP;
		actbar.setDisplayOptions(th, android.app.ActionBar.DISPLAY_HOME_AS_UP);	
		
		// Boxes must be bound and their listeners attached before setCheckboxState runs, otherwise
		// its setChecked calls would hit null fields and the goods listener could not yet enable
		// the cost box.
		initCheckboxs();
		Intent intent = this.getIntent();
		_power = intent.getStringExtra("power");
		String uname= intent.getStringExtra("name");
		// A non-empty name is appended in brackets to the title, e.g. a name "A01" gives the base
		// title followed by " [A01]".
		if(uname.length()>0){
			setTitle("员工权限分配 ["+uname+"]");
		}
		setCheckboxState();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        switch(id){
        // The up arrow closes without setting a result, so the caller keeps its old permission
        // string.
        case android.R.id.home:
        	finish();
        	break;
        // slotokay sets the result and finishes the activity itself.
        case R.id.save_item:
        	slotokay();
        	break;
        }
        return super.onOptionsItemSelected(item);
    } 	
	
	/**
	 * Collects every permission box except select-all into a Power, serializes it and returns it
	 * as the activity result; the cost box is read even while disabled, so it contributes whatever
	 * checked state it holds.
	 */
	private void slotokay(){
		Power p = new Power();
		p.goods = cb_goods.isChecked();
		p.goods_costbuy = cb_costbuy.isChecked();
		p.customer = cb_customer.isChecked();
		p.supplier = cb_supplier.isChecked();
		p.unit = cb_unit.isChecked();
		p.worker = cb_worker.isChecked();
		p.huiyuan = cb_vip.isChecked();
		p.salebill = cb_salebill.isChecked();
		p.salebillmanage = cb_salebillmanage.isChecked();
		p.saleback = cb_saleback.isChecked();
		p.salebackmanage = cb_salebackmanage.isChecked();
		p.buybill = cb_buybill.isChecked();
		p.buybillmanage = cb_buybillmanage.isChecked();
		p.buyback = cb_buyback.isChecked();
		p.buybackmanage = cb_buybackmanage.isChecked();
		p.pandian = cb_pandian.isChecked();
		p.pandianmanage = cb_pandianmanage.isChecked();
		p.stockquery = cb_querystock.isChecked();
		p.settleaccount = cb_settleaccount.isChecked();
		
		p.receviable = cb_receviable.isChecked();
		p.receviablebills = cb_receviablemange.isChecked();
		p.payment = cb_payment.isChecked();
		p.paymentbills = cb_paymentmanage.isChecked();
		p.dayshouzhi = cb_dayshouzhi.isChecked();
		p.moneywaterreport = cb_moneywater.isChecked();
		
		p.salereport = cb_salereport.isChecked();
		p.buyreport = cb_buyreport.isChecked();
		p.jinyingzhuangkuang = cb_jinyingzhuangkuang.isChecked();
		p.profitreport = cb_profit.isChecked();
		p.yejireport = cb_yejireport.isChecked();
		p.pos_salereport = cb_pos_salereport.isChecked();
		p.pos_jinyingzhuangkuang = cb_pos_jinyingzhuangkuang.isChecked();
		p.pos_shouyingreport = cb_pos_shouyingreport.isChecked();
		p.pos_yejireport = cb_pos_yejireport.isChecked();
		p.systembaseinfo = cb_systembaseinfoset.isChecked();
		p.pospaytype = cb_pos_paytype.isChecked();
		p.poswork = cb_pos_work.isChecked();
		 
		// This string is what the caller receives, and it is also the form that putPower reads
		// back on the next edit.
		_power = p.toString();
		 Intent intent = new Intent();
	     intent.putExtra( "power" , _power);
	     // The caller must match result code 4099 to pick up the "power" extra.
	     setResult(4099,intent);
		finish();
	}
	
	/**
	 * Decodes _power into a fresh Power and sets each box from its matching flag.
	 */
	private void setCheckboxState() {
		Power p = new Power();
		p.putPower(_power);	
		
		// Checking goods here fires its listener, which enables the cost box; when goods stays
		// unchecked no change event fires, so the cost box stays disabled as initCheckboxs left
		// it.
		cb_goods.setChecked(p.goods);
		cb_costbuy.setChecked(p.goods_costbuy);
		cb_customer.setChecked(p.customer);
		cb_supplier.setChecked(p.supplier);
		cb_unit.setChecked(p.unit);
		cb_worker.setChecked(p.worker);
		cb_vip.setChecked(p.huiyuan);
		cb_salebill.setChecked(p.salebill);
		cb_salebillmanage.setChecked(p.salebillmanage);
		cb_saleback.setChecked(p.saleback);
		cb_salebackmanage.setChecked(p.salebackmanage);
		cb_buybill.setChecked(p.buybill);
		cb_buybillmanage.setChecked(p.buybillmanage);
		cb_buyback.setChecked(p.buyback);
		cb_buybackmanage.setChecked(p.buybackmanage);
		cb_pandian.setChecked(p.pandian);
		cb_pandianmanage.setChecked(p.pandianmanage);
		cb_querystock.setChecked(p.stockquery);	
		
		cb_salereport.setChecked(p.salereport);
		cb_buyreport.setChecked(p.buyreport);
		cb_jinyingzhuangkuang.setChecked(p.jinyingzhuangkuang);
		cb_profit.setChecked(p.profitreport);
		cb_yejireport.setChecked(p.yejireport);
		cb_pos_salereport.setChecked(p.pos_salereport);
		cb_pos_jinyingzhuangkuang.setChecked(p.pos_jinyingzhuangkuang);
		cb_pos_shouyingreport.setChecked(p.pos_shouyingreport);
		cb_pos_yejireport.setChecked(p.pos_yejireport);
		
		cb_receviable.setChecked(p.receviable);
		cb_receviablemange.setChecked(p.receviablebills);
		cb_payment.setChecked(p.payment);
		cb_paymentmanage.setChecked(p.paymentbills);
		cb_dayshouzhi.setChecked(p.dayshouzhi);
		cb_settleaccount.setChecked(p.settleaccount);
		cb_moneywater.setChecked(p.moneywaterreport);
		
		cb_systembaseinfoset.setChecked(p.systembaseinfo);
		cb_pos_paytype.setChecked(p.pospaytype);
		cb_pos_work.setChecked(p.poswork);
	}	
	//初始化复选框；“全选”框联动所有权限框
	private void initCheckboxs(){
		cb_chooseall = (CheckBox)findViewById(R.id.cb_chooseall);
		cb_chooseall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAllCheckbox(isChecked);
			}
		});
		
		cb_goods = (CheckBox)findViewById(R.id.cb_p_goods);
		cb_costbuy = (CheckBox)findViewById(R.id.cb_p_costbuyprice);
		// The cost box starts disabled and becomes usable only through the goods listener below,
		// so its availability follows the goods box.
		cb_costbuy.setEnabled(false);
		cb_customer = (CheckBox)findViewById(R.id.cb_p_customer);
		cb_supplier = (CheckBox)findViewById(R.id.cb_p_supplier);
		cb_unit = (CheckBox)findViewById(R.id.cb_p_unit);
		cb_worker = (CheckBox)findViewById(R.id.cb_p_worker);
		cb_vip = (CheckBox)findViewById(R.id.cb_p_vip);
		cb_salebill = (CheckBox)findViewById(R.id.cb_p_salebill);
		cb_salebillmanage = (CheckBox)findViewById(R.id.cb_p_salebillmanage);
		cb_saleback = (CheckBox)findViewById(R.id.cb_p_saleback);
		cb_salebackmanage = (CheckBox)findViewById(R.id.cb_p_salebackmanage);
		cb_buybill = (CheckBox)findViewById(R.id.cb_p_buybill);
		cb_buybillmanage = (CheckBox)findViewById(R.id.cb_p_buybillmanage);
		cb_buyback = (CheckBox)findViewById(R.id.cb_p_buyback);
		cb_buybackmanage = (CheckBox)findViewById(R.id.cb_p_buybackmanage);
		cb_pandian = (CheckBox)findViewById(R.id.cb_p_pandian);
		cb_pandianmanage = (CheckBox)findViewById(R.id.cb_p_pandianmanage);
		cb_querystock = (CheckBox)findViewById(R.id.cb_p_querystock);
		
		cb_salereport = (CheckBox)findViewById(R.id.cb_p_salereport);
		cb_buyreport = (CheckBox)findViewById(R.id.cb_p_buyreport);
		cb_jinyingzhuangkuang = (CheckBox)findViewById(R.id.cb_p_jinyingzhuangkuang);
		cb_profit = (CheckBox)findViewById(R.id.cb_p_profitreport);
		cb_yejireport = (CheckBox)findViewById(R.id.cb_p_yejireport);
		cb_pos_salereport = (CheckBox)findViewById(R.id.cb_p_pos_salereport);
		cb_pos_jinyingzhuangkuang = (CheckBox)findViewById(R.id.cb_p_pos_jinyingzhuangkuang);
		cb_pos_shouyingreport = (CheckBox)findViewById(R.id.cb_p_pos_shouyingreport);
		cb_pos_yejireport = (CheckBox)findViewById(R.id.cb_p_pos_yejireport);
		
		cb_receviable = (CheckBox)findViewById(R.id.cb_p_receivable);
		cb_receviablemange = (CheckBox)findViewById(R.id.cb_p_receivablemanage);
		cb_payment = (CheckBox)findViewById(R.id.cb_p_payment);
		cb_paymentmanage = (CheckBox)findViewById(R.id.cb_p_paymentmanage);
		cb_dayshouzhi = (CheckBox)findViewById(R.id.cb_p_dayshouzhi);
		cb_settleaccount = (CheckBox)findViewById(R.id.cb_p_settleaccount);
		cb_moneywater = (CheckBox)findViewById(R.id.cb_p_moneywater);
		
		cb_systembaseinfoset = (CheckBox)findViewById(R.id.cb_p_systembaseset);
		cb_pos_paytype = (CheckBox)findViewById(R.id.cb_p_pospaytypes);
		cb_pos_work = (CheckBox)findViewById(R.id.cb_p_poswork);
		
		// Registered after all fields are bound; enabling changes only whether the user can tap
		// the cost box, not its checked state.
		cb_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_costbuy.setEnabled(isChecked);
			}
		});
	}
	
	/**
	 * Called from the select-all listener; each setChecked raises that box's own listener, so
	 * setting goods here also enables or disables the cost box.
	 */
	private void selectAllCheckbox(boolean isChecked) {		
		cb_goods.setChecked(isChecked);
		// The cost box is set even while it is disabled, since setChecked still changes a disabled
		// view.
		cb_costbuy.setChecked(isChecked);
		cb_customer.setChecked(isChecked);
		cb_supplier.setChecked(isChecked);
		cb_unit.setChecked(isChecked);
		cb_worker.setChecked(isChecked);
		cb_vip.setChecked(isChecked);
		cb_salebill.setChecked(isChecked);
		cb_salebillmanage.setChecked(isChecked);
		cb_saleback.setChecked(isChecked);
		cb_salebackmanage.setChecked(isChecked);
		cb_buybill.setChecked(isChecked);
		cb_buybillmanage.setChecked(isChecked);
		cb_buyback.setChecked(isChecked);
		cb_buybackmanage.setChecked(isChecked);
		cb_pandian.setChecked(isChecked);
		cb_pandianmanage.setChecked(isChecked);
		cb_querystock.setChecked(isChecked);
		
		cb_salereport.setChecked(isChecked);
		cb_buyreport.setChecked(isChecked);
		cb_jinyingzhuangkuang.setChecked(isChecked);
		cb_profit.setChecked(isChecked);
		cb_yejireport.setChecked(isChecked);
		cb_pos_salereport.setChecked(isChecked);
		cb_pos_jinyingzhuangkuang.setChecked(isChecked);
		cb_pos_shouyingreport.setChecked(isChecked);
		cb_pos_yejireport.setChecked(isChecked);
		
		cb_receviable.setChecked(isChecked);
		cb_receviablemange.setChecked(isChecked);
		cb_payment.setChecked(isChecked);
		cb_paymentmanage.setChecked(isChecked);
		cb_dayshouzhi.setChecked(isChecked);
		cb_settleaccount.setChecked(isChecked);
		cb_moneywater.setChecked(isChecked);
		
		cb_systembaseinfoset.setChecked(isChecked);	
		cb_pos_paytype.setChecked(isChecked);
		cb_pos_work.setChecked(isChecked);
	}
}
