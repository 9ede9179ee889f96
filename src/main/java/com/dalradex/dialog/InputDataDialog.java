/*
 * Pops up a modal AlertDialog with one edit field, whose input type is chosen by a numeric code,
 * and passes the trimmed text to a registered listener when confirm is pressed. Each Begin call
 * builds a fresh dialog, but all of them share the one listener from setInputOkListener. That
 * listener may be null, in which case confirm only hides the keyboard. The keyboard is hidden by
 * either button and forced open shortly after the dialog appears.
 */
package com.dalradex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.inventory.R;

/**
 * 提供数据输入弹出对话框
 */
public class InputDataDialog {
	public interface OnInputOkListener{
		public abstract void onInputData(String strData);
	}
	private OnInputOkListener inputOkListener=null;//输入对话框确定响应事件
	//获取Handler类实例
	private Handler mHandler = new Handler();
	
	/**
	 * 设置输入确定响应接口
	 */
	public void setInputOkListener(OnInputOkListener listener) {
		this.inputOkListener = listener;
	}
	
	/**
	 * 隐藏键盘
	 * @param edtext
	 */
	protected void hideInputKeyboard(EditText edtext){
		InputMethodManager imm=(InputMethodManager)GlobalVar.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtext.getWindowToken(), 0);
	}
	
	/**
	 * 手动显示键盘
	 * @param edtext
	 */
	protected void toggleInputKeyboard(EditText edtext){
		InputMethodManager imm=(InputMethodManager)GlobalVar.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput is a toggle: with SHOW_FORCED it opens a hidden keyboard, but it would
		// close one already showing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		edtext.requestFocus();
	}
	
	/**
	 * 弹出输入对话框
	 */
	public void Begin(Context context,String prompt,int numbertype,String defaultvalue){
		View view = LayoutInflater.from(context).inflate(R.layout.inputdata, null);
        final EditText et = (EditText) view.findViewById(R.id.et_data);
        // Code 0 allows digits only and 1 adds a decimal point. Any other value, including
        // negatives, falls back to plain text.
        if(0==numbertype)/*数字/number*/
        	et.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if(1==numbertype)/*价格/price*/
        	et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else/*文本/text*/
        	et.setInputType(InputType.TYPE_CLASS_TEXT);
        
        et.setText(defaultvalue);
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // the two buttons are the only exits.
        new AlertDialog.Builder(context,R.style.customDialog).setTitle(prompt).setView(view)
           //确定按钮事件
           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	   @Override
        	   public void onClick(DialogInterface dialog, int which){
        		   hideInputKeyboard(et);
        		   if(inputOkListener!=null)
        			   inputOkListener.onInputData(et.getText().toString().trim());
 		        }
           })
           //取消按钮事件
           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
 		        @Override
 		        public void onClick(DialogInterface dialog, int which){
 		        	hideInputKeyboard(et);
 		        }
           })
           .setCancelable(false)
           .show();
        // Posted with a 100 ms delay on the Handler of the thread that created this object, so the
        // keyboard request runs after show() has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	toggleInputKeyboard(et);
            }
        }, 100);
	}
}
