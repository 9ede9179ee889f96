/*
 * Shows three tappable payment rows and returns the choice to the calling activity, then closes.
 * The choice travels as the int extra "pay" with RESULT_OK: 0 for bt_pay_cash, 1 for bt_pay_ali, 2
 * for bt_pay_wx. Leaving with Back sets no result, so the caller gets the platform default
 * RESULT_CANCELED and should read "pay" only when the code is RESULT_OK.
 */
package com.dalradex.cnetinventory;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;

public class ChoosePayActivity extends SwyActivity {
	private LinearLayout paycashLayout=null;
	private LinearLayout payaliLayout=null;
	private LinearLayout payweixinLayout=null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.choosepay);
		setTitle("选择支付方式");
		
		paycashLayout=(LinearLayout)findViewById(R.id.bt_pay_cash);
		paycashLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				Intent it=new Intent();
				it.putExtra("pay", 0);
				// setResult comes before finish() so that the caller's onActivityResult receives
				// this intent.
				setResult(RESULT_OK, it);
				finish();	
			}
		});
		
		payaliLayout=(LinearLayout)findViewById(R.id.bt_pay_ali);
		payaliLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.putExtra("pay", 1);
				setResult(RESULT_OK, it);
				finish();					
			}
		});
		
		payweixinLayout=(LinearLayout)findViewById(R.id.bt_pay_wx);
		payweixinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.putExtra("pay", 2);
				setResult(RESULT_OK, it);
				finish();	
				
			}
		});
			
	}

}
