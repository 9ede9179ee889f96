/*
 * Shows a message in an activity styled as a dialog. The activity reads the text and a show-only
 * flag from the launching intent. In show-only mode the confirm button is hidden, so only cancel
 * remains. Otherwise confirm sets result code 8224 and finishes. Cancel, or a touch outside,
 * finishes without calling setResult, which leaves the default canceled result.
 */
package com.dalradex.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalradex.alipush.SwyActivity;
import com.dalradex.inventory.R;

public class AskingDialog extends SwyActivity {
	private TextView tv_asktitle=null;
	private TextView tv_askcontents=null;
	private Button bt_askcancelButton=null;
	private Button bt_askokayButton=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.askdlg);

	    setFinishOnTouchOutside(true);
	    
	    Intent intent = getIntent();
	    // The flag defaults to true when the extra is absent, so callers must pass false to get
	    // the confirm button and the 8224 result.
	    boolean onlyshow=intent.getBooleanExtra("onlyshow", true);
	    String content=intent.getStringExtra("content");
	    tv_asktitle=(TextView)findViewById(R.id.tv_askdlgtitle);
	    tv_askcontents=(TextView)findViewById(R.id.tv_askdlgcontent);
	    tv_askcontents.setText(content);
	    
	    bt_askokayButton=(Button)findViewById(R.id.bt_askdlg_okay);
	    bt_askcancelButton=(Button)findViewById(R.id.bt_askdlg_cancel);
	    if(onlyshow)
	    {
	    	tv_asktitle.setText("提示");
	    	bt_askokayButton.setVisibility(View.GONE);
	    }
	    bt_askokayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				setResult(8224, intent);
				finish();
			}
		});
	    bt_askcancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
