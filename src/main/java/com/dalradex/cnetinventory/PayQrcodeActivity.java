/*
 * Shows an amount to pay and a payment QR image, loaded from the program folder and chosen by the
 * type extra. Confirming returns RESULTCODE_PAYQRCODE to the caller.
 */
package com.dalradex.cnetinventory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalradex.inventory.R;

import java.io.File;

public class PayQrcodeActivity extends Activity {
	
	/**
	 * The result code is the numeric value of the layout resource id; callers compare against this
	 * constant, not against RESULT_OK.
	 */
	public static final int RESULTCODE_PAYQRCODE = R.layout.payqrcode;
	
	private TextView tv_money = null;
	private ImageView iv_qrcodeImageView = null;
	private Button bt_okayButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payqrcode);

		// Touching outside closes the screen without calling setResult, so the caller gets
		// RESULT_CANCELED.
		this.setFinishOnTouchOutside(true);	 
		
		Intent intent =getIntent();
		// A missing money extra shows 0.0, and a missing type falls to type 0.
		float money = intent.getFloatExtra("money", 0);
		int type = intent.getIntExtra("type", 0);

		tv_money = (TextView) findViewById(R.id.tv_willpay);
		tv_money.setText(String.valueOf(money)+"元");
		
		iv_qrcodeImageView = (ImageView) findViewById(R.id.iv_qrcode);
		// Types 0 and 1 each read their own PNG; if the file is absent, the view keeps what the
		// layout gives it. Any other type sets neither an image nor a title.
		if(type==0){
			String weixinpayPath = GlobalVar.programpath + "/weixin.png";
			if(new File(weixinpayPath).exists()){
				Bitmap b = BitmapFactory.decodeFile(weixinpayPath);
				iv_qrcodeImageView.setImageBitmap(b);  
			}
			setTitle("微信扫码支付");
		}else if(1 == type){
			String dzfbpayPath = GlobalVar.programpath + "/zhifubao.png";
			if(new File(dzfbpayPath).exists()){
				Bitmap b = BitmapFactory.decodeFile(dzfbpayPath);
				iv_qrcodeImageView.setImageBitmap(b);  
			}
			setTitle("支付宝扫码支付");
		}
		
		bt_okayButton = (Button) findViewById(R.id.bt_paymentok);
		bt_okayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				setResult(RESULTCODE_PAYQRCODE, intent);
				finish();
			}
		});

	}
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
                int id = item.getItemId();  
                // Both the up button and the back menu item leave without a result, as touching
                // outside does.
                if (id == android.R.id.home || id == R.id.mback_item) {  
                	finish();  
                    return true;  
                }  
                return super.onOptionsItemSelected(item);  
    } 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.back_menu, menu);
		// Returning true makes the inflated back menu visible.
		return true;
	}

}
