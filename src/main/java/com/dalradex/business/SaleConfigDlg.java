package com.dalradex.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.ChooseItem;

/**
 * Edits one bill line (count, price, remark) and hands it back as "congitem" with result 4098.
 */
public class SaleConfigDlg extends SwyActivity
{
	private ChooseItem chooseItem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saleconfig_dialog);
		//点击不能取消
		setFinishOnTouchOutside(false);
		//设置默认宽度
		LinearLayout ll_mainpractice = (LinearLayout)findViewById(R.id.ll_mainpractice);
		int default_width = (int) getResources().getDimension(R.dimen.popupdialog_width);
		if(GlobalVar.screen_width < default_width)
		{
			ViewGroup.LayoutParams layoutparams = ll_mainpractice.getLayoutParams();
			layoutparams.width = GlobalVar.screen_width-100;
			ll_mainpractice.setLayoutParams(layoutparams);
		}
		
		Button btn_cancel = (Button)findViewById(R.id.bt_dialog_cancel);
		btn_cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {hideKeyboard();finish();}});
		Button btn_okay = (Button)findViewById(R.id.bt_dialog_okay);
		btn_okay.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {hideKeyboard();slotOkay();}});
		
		//显示内容
		chooseItem = (ChooseItem)getIntent().getSerializableExtra("congitem");
		((TextView)findViewById(R.id.tv_practicetitle)).setText(chooseItem.gooditem.name);
		((EditText)findViewById(R.id.et_count)).setText(GlobalVar.getSmartF(chooseItem.count));
		((EditText)findViewById(R.id.et_price)).setText(GlobalVar.getSmartF(chooseItem.price));
		((EditText)findViewById(R.id.et_remark)).setText(chooseItem.info);
	}
	
	private float convertToFloat(String text)
	{
		float value = -1.0f;
		try
		{
			value = Float.parseFloat(text);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return value;
	}
	
	private void slotOkay()
	{
		float count = convertToFloat(((EditText)findViewById(R.id.et_count)).getText().toString());
		if(count <= 0)
		{
			Toast.makeText(this, "数量必须大于零", Toast.LENGTH_LONG).show();
			return;
		}
		float price = convertToFloat(((EditText)findViewById(R.id.et_price)).getText().toString());
		if(price < 0)
		{
			Toast.makeText(this, "单价必须大于等于零", Toast.LENGTH_LONG).show();
			return;
		}
		
		EditText et_remark = (EditText)findViewById(R.id.et_remark);
		String info = GlobalVar.clearSpecialSymbols(et_remark.getText().toString());

		Intent intent = new Intent();
		chooseItem.count = count;
		chooseItem.price = price;
		chooseItem.info = info;
		intent.putExtra("congitem", chooseItem);
		
		setResult(4098,intent);
		finish();
	}
	
	private void hideKeyboard()
	{
		//隐藏软键盘
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		if(inputmanger.isActive()&&this.getCurrentFocus()!=null&&this.getCurrentFocus().getWindowToken()!=null)
			inputmanger.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
