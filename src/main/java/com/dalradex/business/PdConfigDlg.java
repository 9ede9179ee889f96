/*
 * A dialog-styled activity that edits the counted quantity and remark of one ChooseItem passed as
 * "congitem". OK validates the quantity, writes both values into the item and returns it under
 * result 4098; Cancel finishes without a result.
 */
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
import android.widget.Toast;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;
import com.dalradex.structs.ChooseItem;

public class PdConfigDlg extends SwyActivity
{
	/**
	 * onCreate reads its price and info, so the launching intent must carry "congitem".
	 */
	protected ChooseItem chooseItem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(layout());
		//点击不能取消
		setFinishOnTouchOutside(false);
		//设置默认宽度
		LinearLayout ll_mainpractice = (LinearLayout)findViewById(R.id.ll_mainpractice);
		int default_width = (int) getResources().getDimension(R.dimen.popupdialog_width);
		// On screens narrower than the default dialog width, the dialog takes the screen width
		// minus 100.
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
		Intent intent = getIntent();
		chooseItem = (ChooseItem)intent.getSerializableExtra("congitem");
		
		EditText et_count = (EditText)findViewById(R.id.et_count);
		// The quantity field edits price, which this item uses as the counted quantity.
		et_count.setText(GlobalVar.getSmartF(chooseItem.price));
		
		EditText et_remark = (EditText)findViewById(R.id.et_remark);
		et_remark.setText(chooseItem.info);
	}
	
	/** The dialog's layout: SaleConfigDlg shows its own. */
	protected int layout()
	{
		return R.layout.pdconfig_dialog;
	}
	
	/**
	 * Unparsable text returns -1, so slotOkay rejects it just like negative input; "abc" gives -1.
	 */
	private float convertToFloat(String text)
	{
		float count = 0.0f;
		try
		{
			count = Float.parseFloat(text);			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			count = -1.0f;
		}
		return count;
	}
	
	protected void slotOkay()
	{
		EditText et_count = (EditText)findViewById(R.id.et_count);
		float dbprice = convertToFloat(et_count.getText().toString());
		// Zero is accepted; only negative or unparsable values are refused, and the dialog stays
		// open.
		if(dbprice < 0)
		{
			Toast.makeText(this, "数量必须大于等于零", Toast.LENGTH_LONG).show();
			return;
		}
		
		EditText et_remark = (EditText)findViewById(R.id.et_remark);
		String info = GlobalVar.clearSpecialSymbols(et_remark.getText().toString());

		Intent intent = new Intent();
		// The item is changed here and sent back; the caller copies price and info into its own
		// entry.
		chooseItem.price = dbprice;
		chooseItem.info = info;
		intent.putExtra("congitem", chooseItem);
		
		setResult(4098,intent);
		finish();
	}
	
	private void hideKeyboard()
	{
		//隐藏软键盘
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// The keyboard is hidden only when a focused view with a window token exists.
		if(inputmanger.isActive()&&this.getCurrentFocus()!=null&&this.getCurrentFocus().getWindowToken()!=null)
			inputmanger.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
