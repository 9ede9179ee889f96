package com.dalradex.business;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;

/**
 * Edits one bill line (count, price, remark) and hands it back as "congitem" with result 4098:
 * PdConfigDlg's dialog with its own layout, fields and checks.
 */
public class SaleConfigDlg extends PdConfigDlg
{
	@Override
	protected int layout()
	{
		return R.layout.saleconfig_dialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		//显示内容
		((TextView)findViewById(R.id.tv_practicetitle)).setText(chooseItem.gooditem.name);
		((EditText)findViewById(R.id.et_count)).setText(GlobalVar.getSmartF(chooseItem.count));
		((EditText)findViewById(R.id.et_price)).setText(GlobalVar.getSmartF(chooseItem.price));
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
	
	@Override
	protected void slotOkay()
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
}
