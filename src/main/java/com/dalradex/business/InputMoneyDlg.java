/*
 * Shows a small dialog-styled screen where the user types an amount and hands it back to the
 * caller. An optional "money" string extra sets an upper limit. When that value is positive, the
 * field is prefilled with it and the prompt names it, and OK then refuses anything larger. OK
 * returns the entered value as a float "money" extra with result code 0x1003. Cancel only
 * finishes, with no result set, and both buttons hide the soft keyboard first.
 */
package com.dalradex.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;

public class InputMoneyDlg extends SwyActivity 
{
	/**
	 * Upper limit from the caller; 0 means no limit, which is also what a missing or unparsable
	 * extra produces.
	 */
	private float checkmoney=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputmoney_dialog);
		setFinishOnTouchOutside(false); 
		
		LinearLayout ll_linearLayout=(LinearLayout)findViewById(R.id.ll_maininputdialog);
		int w=(int)getResources().getDimension(R.dimen.speeddlg_width);
		// On a screen narrower than this dimension, the dialog width becomes the screen width
		// minus 100 px, e.g. 480 becomes 380.
		if (GlobalVar.screen_width<w)
		{
			ViewGroup.LayoutParams rrl_layoutParams=ll_linearLayout.getLayoutParams();   
			rrl_layoutParams.width=GlobalVar.screen_width-100;
			ll_linearLayout.setLayoutParams(rrl_layoutParams);       			
		}
		
		Button btn=(Button)findViewById(R.id.bt_dialog_cancel);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				hideKeyboard();
				finish();						
			}
		});
		
		btn=(Button)findViewById(R.id.bt_dialog_okay);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
    			slotOkay();
    			
    		}    
		});	
		
		String mm=getIntent().getStringExtra("money");
		checkmoney=convertToFloat(mm);
		if (checkmoney>0)
		{
			EditText et_money=(EditText)findViewById(R.id.et_money);
			et_money.setText(GlobalVar.getSmartF(checkmoney));
			TextView tv_promit=(TextView)findViewById(R.id.tv_promit);
			tv_promit.setText("输入的金额必须大于0，且小于等于"+checkmoney);
		}
	}
	
	/**
	 * Returns 0 for null, empty or non-numeric text, because parseFloat throws and the catch
	 * substitutes 0; "12.5" gives 12.5.
	 */
	private float convertToFloat(String mm)
	{
		float result;
		try 
		{
			result = Float.parseFloat(mm);
		} 
		catch (Exception e) 
		{
			  e.printStackTrace();
			  result=0;
		}
		return result;
	}
	
	private void slotOkay() 
	{
		EditText et_money=(EditText)findViewById(R.id.et_money);
		String mm=et_money.getText().toString();
		float f=convertToFloat(mm);
		if (checkmoney>0)
		{
			// With a limit of 50, entering 60 or 0 returns here and the dialog stays open with no
			// message, while above 0 and up to 50 goes through. Without a limit, any value is
			// returned, including 0.
			if (f>checkmoney||f<=0)
			{
				return;
			}			
		}
		
		Intent intent=new Intent();
		intent.putExtra("money", f);
		setResult(0x1003, intent);
		finish();
	}	
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is checked first because no view may hold it, and hiding the keyboard needs the
		// focused view's window token.
		if(imm.isActive()&&getCurrentFocus()!=null)
		{ 
			if (getCurrentFocus().getWindowToken()!=null)
			{  
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		}		
	}
}
