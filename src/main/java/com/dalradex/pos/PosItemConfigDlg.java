/*
 * Edits one sale line passed in under the "congitem" extra: it shows the goods name, count, rebate
 * percent, price and a derived amount, and returns the edited item. Typing in the amount field
 * rewrites the rebate field through textWatcher, and slotOkay then reads, checks and saves count
 * and rebate. Both buttons hide the soft keyboard before closing, and only the okay path sets a
 * result.
 */
package com.dalradex.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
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
import com.dalradex.structs.PosItem;

public class PosItemConfigDlg  extends SwyActivity {
	private PosItem chooseItem=null;
	private EditText  etyouhui;
	private EditText  etrebate;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.positemconfig_dialog);
		setFinishOnTouchOutside(false);  //对话窗口，设置外部区域点击不关闭	
		
		LinearLayout ll_mainpractice=(LinearLayout) findViewById(R.id.ll_mainpractice);
		int dialogwidth=(int) this.getResources().getDimension(R.dimen.popupdialog_width);
		// On screens narrower than the dialog dimension the panel is clamped; for example a
		// screen_width of 600 against a dialog width of 720 gives a panel width of 500.
		if(GlobalVar.screen_width<dialogwidth){ 
			ViewGroup.LayoutParams linearParams =ll_mainpractice.getLayoutParams(); //取布局当前的布局参数
			linearParams.width =GlobalVar.screen_width-100;// 控件的宽强制设成屏幕宽度减100  
			ll_mainpractice.setLayoutParams(linearParams); //使设置好的布局参数应用到布局
		
		}
		Button bt_cancel=(Button)findViewById(R.id.bt_dialog_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) { 
					hideKeyboard();
					PosItemConfigDlg.this.finish();  
				}
			});
			Button bt_okay=(Button)findViewById(R.id.bt_dialog_okay);
			bt_okay.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) { 
					hideKeyboard();
					slotOkay();
				}
			});
			
			//Intent在Activity传递数据时最常用的一个类
			Intent startingIntent =getIntent();
			//得到意图的实例
			chooseItem=(PosItem)startingIntent.getSerializableExtra("congitem");
			//得到传过来的值
			TextView tv_title=(TextView) findViewById(R.id.tv_practicetitle);		
			// The caller must supply a PosItem under "congitem"; if the extra is absent chooseItem
			// is null and this line throws.
			tv_title.setText(chooseItem.gooditem.name);
			
			EditText et_count=(EditText)findViewById(R.id.et_count);
			et_count.setText(GlobalVar.getSmartF(chooseItem.count));
			 
			etrebate=(EditText)findViewById(R.id.et_rebate);
			etrebate.setText(GlobalVar.getSmartF(chooseItem.rebate));
			
			EditText et_price=(EditText)findViewById(R.id.et_price);
			et_price.setText(GlobalVar.getSmartF(chooseItem.price));	
			
			// 增加一栏--计算金额，修改时反算折扣
			etyouhui=(EditText)findViewById(R.id.et_youhui);
			// Amount is price times rebate percent, e.g. price 50 at rebate 80 shows 40. The
			// watcher is attached only after this first setText, so filling the field does not
			// recompute the rebate.
			etyouhui.setText(GlobalVar.getSmartF((chooseItem.price*chooseItem.rebate)/(float)100));
			etyouhui.addTextChangedListener(textWatcher);

			et_count.setOnClickListener(new OnSelectAllWhenFocus());
			etrebate.setOnClickListener(new OnSelectAllWhenFocus());
			etyouhui.setOnClickListener(new OnSelectAllWhenFocus());
	}
	
	/**
	 * Clicking any of the three fields rewrites its own text with the watcher detached, so
	 * re-setting the amount does not echo into the rebate, then selects all of it for overtyping.
	 * Only etyouhui gets the watcher back, since it is the only field that ever had it.
	 */
	private class OnSelectAllWhenFocus implements Button.OnClickListener{
		public void onClick(View v) {
			EditText e = (EditText)v;
			String text = e.getText().toString();
			e.removeTextChangedListener(textWatcher);
			e.setText(text);
			if(e==etyouhui) e.addTextChangedListener(textWatcher);
			CharSequence ct = e.getText();   
			 Selection.selectAll((Spannable) ct);  
		}
	 };
	
	/**
	 * Back-computes the rebate as amount / price * 100, e.g. 40 on a price of 50 gives 80. Amounts
	 * that are zero, unparsable or above the price leave the rebate unchanged, and a price of zero
	 * fails the range test, so no division by zero happens.
	 */
	private TextWatcher textWatcher = new TextWatcher(){
        @Override  
        public void afterTextChanged(Editable s) {      
        }  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        }  
        @Override  
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {
			String newtext=s.toString();
			float youhuiFloat=convertToFloat(newtext.trim());
			if(youhuiFloat>0 && youhuiFloat<=chooseItem.price){ 
				float rebatefloat=youhuiFloat/chooseItem.price*100;
				etrebate.setText(GlobalVar.getSmartF(rebatefloat));
	         }
			
        }  
   };  

	/**
	 * Returns 0 for text that Float.parseFloat rejects, such as an empty field; every caller
	 * treats 0 as invalid input.
	 */
	private float convertToFloat(String strvalue){
		try{
			float countint=Float.parseFloat(strvalue);
			return countint;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Count must be above zero and rebate within 1 to 100 inclusive; a failure shows a toast and
	 * keeps the dialog open. Only count and rebate are copied into chooseItem, the price field is
	 * not read, and the item goes back under the same extra key with result code 0x1002.
	 */
	private void slotOkay(){		 
		EditText et_count=(EditText)findViewById(R.id.et_count);
		String countStr=et_count.getText().toString();
		float countFloat=convertToFloat(countStr);
		if(countFloat<=0){
			Toast.makeText(this, "数量必须大于零", Toast.LENGTH_LONG).show();
			return;
		}
		
		EditText et_rebate=(EditText)findViewById(R.id.et_rebate);
		String rebateStr=et_rebate.getText().toString();
		float rebateFloat=convertToFloat(rebateStr);
		if(rebateFloat<1 || rebateFloat>100){
			Toast.makeText(this, "折扣必须大于等于1小于等于100", Toast.LENGTH_LONG).show();
			return;
		}		 
		chooseItem.count=countFloat;
		chooseItem.rebate=rebateFloat;
		Intent intent = new Intent(); 
		intent.putExtra("congitem", chooseItem);
		setResult(0x1002, intent);
		finish();  
	}

	/**
	 * Hides the keyboard only when an input method is active and a focused view with a window
	 * token exists.
	 */
	private void hideKeyboard(){
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(imm.isActive()){ 
				if(this.getCurrentFocus( ) != null  && this.getCurrentFocus().getWindowToken() != null)  
	               imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	        }  
	}
}
